/*
 * Chooses the Canvas.saveLayerAlpha overload by Android API level and returns the save count that
 * restoreToCount needs.
 */
package compat.graphics;

import android.graphics.Canvas;
import android.os.Build;

import androidx.annotation.NonNull;

public class CanvasCompat {

    public static int saveLayerAlpha(@NonNull Canvas canvas,
                                     float left,
                                     float top,
                                     float right,
                                     float bottom,
                                     int alpha) {
        // Above Lollipop the overload without flags is used; on Lollipop and earlier, the
        // ALL_SAVE_FLAG overload is called instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        }
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
    }

}
