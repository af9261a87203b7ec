/*
 * Material dialog builder preset as an indeterminate progress dialog that the user cannot cancel.
 */
package app.booking;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public final class AppDialogBuilder extends MaterialDialog.Builder {

    public AppDialogBuilder(Context context) {
        super(context);
        progress(true, 0).progressIndeterminateStyle(true).cancelable(false);
    }
}
