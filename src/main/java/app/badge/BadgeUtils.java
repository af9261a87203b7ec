package app.badge;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/** Utility class that provides helper methods for badges. */
public class BadgeUtils {
  /**
   * Whether attaching a badge without a custom parent throws instead of falling back to the
   * anchor's overlay.
   */
  public static final boolean throwOnNullParent = false;

  /**
   * Attach a badge to an anchor view.
   *
   * @param badge the badge to attach.
   * @param anchor the view to which the badge will anchor.
   */
  public static void attachBadge(
          @NonNull BadgeDrawable badge, @NonNull View anchor, FrameLayout customBadgeParent) {
    // Bounds and coordinates are set before the badge is registered, so it is placed correctly
    // when first drawn.
    updateBadgeBounds(badge,anchor,customBadgeParent);

    // Register the badge to the anchor.
    if (badge.getCustomBadgeParent() != null) {
      // Set badge as foreground of customBadgeParent.
      badge.getCustomBadgeParent().setForeground(badge);
    } else {
      // throwOnNullParent is a false constant, so this throw never runs as written.
      if (throwOnNullParent) {
        throw new IllegalArgumentException("Trying to reference null customBadgeParent");
      }
      // Set badge as anchor overlay instead.
      anchor.getOverlay().add(badge);
    }
  }

  /**
   * Detach a badge from it's current anchor.
   *
   * @param badgeDrawable the badge to detach.
   * @param anchor the view from which to detach the badge.
   */
  public static void detachBadge(BadgeDrawable badgeDrawable, @NonNull View anchor) {
    if (badgeDrawable == null) {
      return;
    }

    // Mirrors attachBadge: clears the custom parent's foreground, otherwise removes the badge from
    // the anchor's overlay.
    if (throwOnNullParent || badgeDrawable.getCustomBadgeParent() != null) {
      badgeDrawable.getCustomBadgeParent().setForeground(null);
    } else {
      anchor.getOverlay().remove(badgeDrawable);
    }
  }

  /**
   * Update the badge's center position with respect to the coordinate system of it's parent.
   * Parent refers to  view that is anchoring the badge or the view that is overridden by
   * customBadgeParent if provided.
   */
  public static void updateBadgeBounds(
          @NonNull BadgeDrawable badgeDrawable, @NonNull View anchor,FrameLayout customBadgeParent) {
    Rect anchorRect = new Rect();
    anchor.getDrawingRect(anchorRect);
    // Use the anchor's drawing rect as the badge bounds.
    badgeDrawable.setBounds(anchorRect);
    // Update badge position with respect to parent coordinate system.
    badgeDrawable.updateBadgeCoordinates(anchor,customBadgeParent);
  }

  /**
   * Int casts truncate toward zero. Example: x=10, y=20, halfWidth=4.5, halfHeight=3 gives the
   * rect (5, 17, 14, 23).
   */
  public static void setRectCentered(@NonNull Rect r, float x, float y, float halfWidth, float halfHeight) {
    r.set(
            (int) (x - halfWidth),
            (int) (y - halfHeight),
            (int) (x + halfWidth),
            (int) (y + halfHeight));
  }


}
