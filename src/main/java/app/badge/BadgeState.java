/*
 * Resolves a badge's display settings by layering caller overrides over the badge style's
 * attributes and resource defaults. The constructor takes a StateData whose unset fields are null,
 * -2 or 0. It reads the style's attributes once and fills a fresh StateData with each stored value
 * or, where a value is unset, the attribute or resource default. The getters then read only that
 * resolved copy. The passed-in StateData is kept as baseState so setAlpha can update both, and
 * StateData can be written to and rebuilt from a Parcel.
 */
package app.badge;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.drawable.DrawableUtils;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearance;

import java.util.Locale;

import values.Color2;
import values.Dimen;
import values.Str;
import values.Style;
import values.Styleable;

public final class BadgeState {

  /**
   * Fully resolved values that every getter reads; created here, not the caller's object.
   */
  private final StateData state;
  /**
   * The caller's StateData, or a new default one, holding only explicit overrides; setAlpha writes
   * into it too so it agrees with state.
   */
  private final StateData baseState;

  /**
   * Read once from the styled attributes or dimension resources; they are not in StateData, so
   * they are not parcelled and are re-read on each construction. radius and borderWidth are -1
   * when the style sets no value.
   */
  final float radius;
  final float horizontalOffset;
  final float verticalOffset;
  final float largeHorizontalOffset;
  final float largeVerticalOffset;
  final float borderWidth;

  /**
   * Pixel sizes taken straight from dimension resources, with no style attribute override.
   */
  final int largeSize;
  final int smallSize;

  /**
   * Defaults to 1 when the style sets no value; unlike the fields above it is not final.
   */
  int displayMode;

  BadgeState(
          Context context,
          int badgeResId,
          int defStyleAttr,
          int defStyleRes,
          StateData storedState) {

    this.state = new StateData();
    // If no StateData is passed in, create new StateData with default values.
    if (storedState == null) {
      storedState = new StateData();
    }

    // A nonzero badgeResId replaces the stored style on the caller's object itself, so baseState
    // keeps it; 0 keeps whatever style was stored.
    if (badgeResId != 0) {
      storedState.style = badgeResId;
    }
    // Every attribute read below uses this TypedArray, so all of them must come before
    // a.recycle().
    TypedArray a = obtainStyledAttributes(context, storedState.style, defStyleAttr, defStyleRes);

    Resources res = context.getResources();
    radius = a.getDimensionPixelSize(Styleable.K, -1);

    smallSize = context.getResources().getDimensionPixelSize(Dimen.R);
    largeSize = context.getResources().getDimensionPixelSize(Dimen.T);
    borderWidth = a.getDimensionPixelSize(Styleable.U, -1);

    // Small and large offsets fall back to two different dimension resources, and the vertical
    // offsets reuse the same two resources as the horizontal ones.
    horizontalOffset = a.getDimension(Styleable.S, res.getDimension(Dimen.p));
    largeHorizontalOffset = a.getDimension(Styleable.X, res.getDimension(Dimen.q));

    verticalOffset = a.getDimension(Styleable.J, res.getDimension(Dimen.p));
    largeVerticalOffset = a.getDimension(Styleable.T, res.getDimension(Dimen.q));

    displayMode = a.getInt(Styleable.e0, 1);

    // A stored alpha of -2 counts as unset and becomes 255; a default StateData already holds 255,
    // so this only applies when -2 was stored.
    state.alpha = (storedState.alpha == -2) ? 255 : storedState.alpha;

    // number uses two markers: -2 in StateData means not overridden, and -1 in the resolved state
    // means no number. Example: a default StateData (-2) with no number attribute resolves to -1,
    // so hasNumber returns false; a stored 0 is kept and counts as a number.
    if (storedState.number != -2) {
      state.number = storedState.number;
    } else {
      if (a.hasValue(Styleable.d0)) {
        state.number = a.getInt(Styleable.d0, 0);
      } else {
        state.number = -1;
      }
    }

    // A null stored text falls back to the attribute; without one, state.text stays null and
    // hasText returns false.
    if (storedState.text != null) {
      state.text = storedState.text;
    } else {
      if (a.hasValue(Styleable.N)) {
        state.text = a.getString(Styleable.N);
      }
    }
    state.contentDescription = storedState.contentDescription;
    // Only the number description gets a string-resource default; contentDescription is copied as
    // is and may stay null.
    state.numberContentDescription =
            (storedState.numberContentDescription == null)
                    ? context.getString(Str.j)
                    : storedState.numberContentDescription;
    // backgroundTint and shape use 0 as unset, so an explicit 0 cannot be kept; it is replaced by
    // the default.
    state.backgroundTint = (storedState.backgroundTint == 0) ? Color2.a : storedState.backgroundTint;
    state.shape = (storedState.shape == 0) ? Str.o : storedState.shape;
    // A null visible counts as visible; only an explicit false hides the badge.
    state.visible = (storedState.visible == null || storedState.visible) ? true : false;
    // minWidth and minHeight read the attribute with -2 as its default, so both stay -2 when
    // neither the caller nor the style sets them.
    state.minWidth =
            (storedState.minWidth == -2)
                    ? a.getInt(Styleable.b0, -2)
                    : storedState.minWidth;

    state.minHeight =
            (storedState.minHeight == -2)
                    ? a.getInt(Styleable.c0, -2)
                    : storedState.minHeight;

    // The boxed appearance, color, style and geometry fields below treat null as unset, so a
    // stored 0 is kept rather than replaced.
    state.textAppearance =
            (storedState.textAppearance == null)
                    ? a.getResourceId(Styleable.L, Style.a)
                    : storedState.textAppearance;
    state.numberAppearance =
            (storedState.numberAppearance == null)
                    ? a.getResourceId(Styleable.M, 0)
                    : storedState.numberAppearance;
    state.primaryAppearance =
            (storedState.primaryAppearance == null)
                    ? a.getResourceId(Styleable.V, Style.a)
                    : storedState.primaryAppearance;
    state.secondaryAppearance =
            (storedState.secondaryAppearance == null)
                    ? a.getResourceId(Styleable.W, 0)
                    : storedState.secondaryAppearance;
    // Colors are read as a ColorStateList and reduced to its default color, so state-specific
    // colors are dropped.
    state.backgroundColor =
            (storedState.backgroundColor == null)
                    ? readColor(context, a, Styleable.H)
                    : storedState.backgroundColor;
    // styleRes must be resolved before textColor, whose last fallback builds a TextAppearance from
    // it.
    state.styleRes =
            (storedState.styleRes == null) ? a.getResourceId(Styleable.O, Style.d) : storedState.styleRes;
    if (storedState.textColor != null) {
      state.textColor = storedState.textColor;
    } else {
      if (a.hasValue(Styleable.P)) {
        state.textColor = readColor(context, a, Styleable.P);
      } else {
        // Reached only when neither the caller nor the style gives a text color; the default color
        // of the resolved styleRes text appearance is used.
        state.textColor = new TextAppearance(context, state.styleRes).getTextColor().getDefaultColor();
      }
    }
    // Gravity defaults to BadgeDrawable.TOP_END.
    state.gravity =
            (storedState.gravity == null) ? a.getInt(Styleable.I, BadgeDrawable.TOP_END) : storedState.gravity;
    state.badgeWidth =
            (storedState.badgeWidth == null)
                    ? a.getDimensionPixelSize(Styleable.R, res.getDimensionPixelSize(Dimen.S))
                    : storedState.badgeWidth;
    state.badgeHeight =
            (storedState.badgeHeight == null)
                    ? a.getDimensionPixelSize(Styleable.Q, res.getDimensionPixelSize(Dimen.r))
                    : storedState.badgeHeight;
    // The small offsets are read as pixel offsets with default 0, and they must be resolved before
    // the large ones, which default to them. Example: a style that gives only a small horizontal
    // offset of 4px yields 4px for largeHorizontalOffset too.
    state.horizontalOffset =
            (storedState.horizontalOffset == null)
                    ? a.getDimensionPixelOffset(Styleable.Y, 0)
                    : storedState.horizontalOffset;
    state.verticalOffset =
            (storedState.verticalOffset == null)
                    ? a.getDimensionPixelOffset(Styleable.f0, 0)
                    : storedState.verticalOffset;
    state.largeHorizontalOffset =
            (storedState.largeHorizontalOffset == null)
                    ? a.getDimensionPixelOffset(Styleable.Z, state.horizontalOffset)
                    : storedState.largeHorizontalOffset;
    state.largeVerticalOffset =
            (storedState.largeVerticalOffset == null)
                    ? a.getDimensionPixelOffset(Styleable.g0, state.verticalOffset)
                    : storedState.largeVerticalOffset;
    state.badgeOffset =
            (storedState.badgeOffset == null)
                    ? a.getDimensionPixelOffset(Styleable.a0, 0)
                    : storedState.badgeOffset;
    // Padding has no style attribute; unset resolves to 0.
    state.horizontalPadding =
            (storedState.horizontalPadding == null)
                    ? 0 : storedState.horizontalPadding;
    state.verticalPadding =
            (storedState.verticalPadding == null)
                    ? 0 : storedState.verticalPadding;
    // dotOnly defaults to false when neither the caller nor the style sets it.
    state.dotOnly =
            (storedState.dotOnly == null)
                    ? a.getBoolean(Styleable.G, false) : storedState.dotOnly;

    // Returns the TypedArray to the system; no attribute may be read after this.
    a.recycle();
    // On API 24 and later the FORMAT-category default locale is used, the one meant for formatting
    // values.
    if (storedState.locale == null) {
      // Use the default locale unless we override it.
      state.locale =
              Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                      ? Locale.getDefault(Locale.Category.FORMAT)
                      : Locale.getDefault();
    } else {
      state.locale = storedState.locale;
    }
    // Holds the caller's overrides plus the style assigned above, not the resolved defaults.
    baseState = storedState;
  }

  /**
   * Takes the attribute as a ColorStateList and returns its default color.
   */
  private static int readColor(Context context, @NonNull TypedArray a, int index) {
    return MaterialResources.getColorStateList(context, a, index).getDefaultColor();
  }

  /**
   * Chooses the style to read. A nonzero base style resource is parsed as drawable XML with the
   * tag name badge, and its style attribute is used. If that attribute is 0, or no base style is
   * given, defStyleRes is used. The parsed attributes are passed on too, so values written in that
   * XML take precedence over the style.
   */
  private TypedArray obtainStyledAttributes(
          Context context, int baseStyleResId, int defStyleAttr, int defStyleRes) {
    int badgeStyleResId = 0;
    AttributeSet attributeSet = null;
    if (baseStyleResId != 0) {
      attributeSet = DrawableUtils.parseDrawableXml(context, baseStyleResId, "badge");
      badgeStyleResId = attributeSet.getStyleAttribute();
    }
    if (badgeStyleResId == 0) {
      badgeStyleResId = defStyleRes;
    }

    return ThemeEnforcement.obtainStyledAttributes(
            context, attributeSet, Styleable.F, defStyleAttr, badgeStyleResId);
  }

  /**
   * True for any resolved number other than -1, including 0.
   */
  boolean hasNumber() {
    return state.number != -1;
  }

  boolean hasText() {
    return state.text != null;
  }

  boolean isVisible() {
    return state.visible;
  }

  /**
   * Writes the override into baseState as well as the resolved state, so both agree.
   */
  void setAlpha(int alpha) {
    baseState.alpha = alpha;
    state.alpha = alpha;
  }

  /**
   * Offsets, paddings and sizes from here are the resolved int pixel values in state, not the
   * float fields read at construction.
   */
  int getLargeVerticalOffset() {
    return state.largeVerticalOffset;
  }

  int getSmallVerticalOffset() {
    return state.verticalOffset;
  }

  int getHorizontalPadding() {
    return state.horizontalPadding;
  }

  int getVerticalPadding() {
    return state.verticalPadding;
  }

  boolean isDot() {
    return state.dotOnly;
  }

  int getAlpha() {
    return state.alpha;
  }

  int getBackgroundColor() {
    return state.backgroundColor;
  }

  int getGravity() {
    return state.gravity;
  }

  int getBadgeWidth() {
    return state.badgeWidth;
  }

  int getNumberAppearanceResId() {
    return state.numberAppearance;
  }

  int getTextAppearanceResId() {
    return state.textAppearance;
  }

  int getTextColor() {
    return state.textColor;
  }

  int getBadgeHeight() {
    return state.badgeHeight;
  }

  int getSecondaryAppearanceResId() {
    return state.secondaryAppearance;
  }

  int getPrimaryAppearanceResId() {
    return state.primaryAppearance;
  }

  int getBadgeShape() {
    return state.shape;
  }

  CharSequence getContentDescription() {
    return state.contentDescription;
  }

  CharSequence getNumberContentDescription() {
    return state.numberContentDescription;
  }

  int getBackgroundTint() {
    return state.backgroundTint;
  }

  int getLargeHorizontalOffset() {
    return state.largeHorizontalOffset;
  }

  int getSmallHorizontalOffset() {
    return state.horizontalOffset;
  }

  int getBadgeOffset() {
    return state.badgeOffset;
  }

  int getMinWidth() {
    return state.minWidth;
  }

  int getMinHeight() {
    return state.minHeight;
  }

  int getNumber() {
    return state.number;
  }

  Locale getLocale() {
    return state.locale;
  }

  String getText() {
    return state.text;
  }

  int getStyleResId() {
    return state.styleRes;
  }

  /**
   * Badge settings in which boxed fields use null as not set. number, minWidth, minHeight and
   * alpha use -2 as not set, and style, backgroundTint and shape use 0; BadgeState replaces these
   * with defaults.
   */
  public static final class StateData implements Parcelable {
    private Integer backgroundColor;
    private Integer textColor;
    private int alpha;
    private String text;
    private int number;
    private Integer numberAppearance;
    private Integer textAppearance;
    private Integer primaryAppearance;
    private Integer secondaryAppearance;
    private CharSequence contentDescription;
    private CharSequence numberContentDescription;

    private int minWidth;
    private int minHeight;
    private Boolean visible;

    private Integer badgeOffset;
    private Integer badgeWidth;
    private Integer badgeHeight;
    private Boolean dotOnly;
    private int style;
    private Integer styleRes;
    private Integer horizontalOffset;
    private Integer verticalOffset;
    private Integer largeHorizontalOffset;
    private Integer largeVerticalOffset;
    private Locale locale;
    private Integer gravity;
    private int backgroundTint;
    private int shape;
    private Integer horizontalPadding;
    private Integer verticalPadding;

    /**
     * Starts with alpha 255, visible true and -2 markers, with every boxed field left null.
     */
    public StateData() {
      alpha = 255;
      number = -2;
      minWidth = -2;
      minHeight = -2;
      visible = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; shape is neither written nor
     * read, so a rebuilt StateData has shape 0 and BadgeState falls back to its default.
     */
    StateData(@NonNull Parcel in) {
      style = in.readInt();
      // readSerializable gives back null for a null written value, so unset boxed fields stay
      // unset.
      backgroundColor = (Integer) in.readSerializable();
      textColor = (Integer) in.readSerializable();
      styleRes = (Integer) in.readSerializable();
      textAppearance = (Integer) in.readSerializable();
      numberAppearance = (Integer) in.readSerializable();
      primaryAppearance = (Integer) in.readSerializable();
      secondaryAppearance = (Integer) in.readSerializable();
      alpha = in.readInt();
      text = in.readString();
      number = in.readInt();
      minWidth = in.readInt();
      minHeight = in.readInt();
      // Descriptions come back as plain Strings.
      contentDescription = in.readString();
      numberContentDescription = in.readString();
      backgroundTint = in.readInt();
      gravity = (Integer) in.readSerializable();
      badgeWidth = (Integer) in.readSerializable();
      badgeHeight = (Integer) in.readSerializable();
      horizontalOffset = (Integer) in.readSerializable();
      verticalOffset = (Integer) in.readSerializable();
      largeHorizontalOffset = (Integer) in.readSerializable();
      largeVerticalOffset = (Integer) in.readSerializable();
      badgeOffset = (Integer) in.readSerializable();
      horizontalPadding = (Integer) in.readSerializable();
      verticalPadding = (Integer) in.readSerializable();
      visible = (Boolean) in.readSerializable();
      locale = (Locale) in.readSerializable();
      dotOnly = (Boolean) in.readSerializable();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
      dest.writeInt(style);
      dest.writeSerializable(backgroundColor);
      dest.writeSerializable(textColor);
      dest.writeSerializable(styleRes);
      dest.writeSerializable(textAppearance);
      dest.writeSerializable(numberAppearance);
      dest.writeSerializable(primaryAppearance);
      dest.writeSerializable(secondaryAppearance);
      dest.writeInt(alpha);
      dest.writeString(text);
      dest.writeInt(number);
      dest.writeInt(minWidth);
      dest.writeInt(minHeight);
      // toString flattens styled text, so any spans are lost across a parcel.
      dest.writeString(contentDescription != null ? contentDescription.toString() : null);
      dest.writeString(numberContentDescription != null ? numberContentDescription.toString() : null);
      dest.writeInt(backgroundTint);
      dest.writeSerializable(gravity);
      dest.writeSerializable(badgeWidth);
      dest.writeSerializable(badgeHeight);
      dest.writeSerializable(horizontalOffset);
      dest.writeSerializable(verticalOffset);
      dest.writeSerializable(largeHorizontalOffset);
      dest.writeSerializable(largeVerticalOffset);
      dest.writeSerializable(badgeOffset);
      dest.writeSerializable(horizontalPadding);
      dest.writeSerializable(verticalPadding);
      dest.writeSerializable(visible);
      dest.writeSerializable(locale);
      dest.writeSerializable(dotOnly);
    }

    /**
     * Lets the Parcelable machinery rebuild StateData from a Parcel and create typed arrays.
     */
    public static final Creator<StateData> CREATOR = new Creator<StateData>() {
      @NonNull
      @Override
      public StateData createFromParcel(@NonNull Parcel in) {
        return new StateData(in);
      }

      @NonNull
      @Override
      public StateData[] newArray(int size) {
        return new StateData[size];
      }
    };
  }
}
