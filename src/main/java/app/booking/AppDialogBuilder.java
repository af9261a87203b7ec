package app.booking;

import android.content.Context;

public final class AppDialogBuilder extends h0.f_2.d_2 {

    public AppDialogBuilder(Context context) {
        super(context);
        // Runs in the constructor, so every instance starts with these settings applied.
        n(true, 0).o(true).b(false);
    }
}
