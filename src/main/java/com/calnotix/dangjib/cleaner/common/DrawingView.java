/*
 * Draws one outlined rectangle, and nothing else, while a highlight is set; callers pass the flag
 * and rectangle through setHighlight, and the outline appears on the next draw pass.
 */
package com.calnotix.dangjib.cleaner.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calnotix.dangjib.cleaner.R;

public class DrawingView extends View {
    private Paint paint;
    private boolean highlighted = false;
    private Rect highlightRect;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.NavyBlue));
        // Stroke style paints only the outline, two pixels wide, so whatever lies under the view
        // stays visible.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        highlighted = false;
    }

    /**
     * Only stores the values; rect must be non-null whenever the flag is true, since onDraw reads
     * its four edges.
     */
    public void setHighlight(boolean isHighlighted,Rect rect){
        this.highlighted = isHighlighted;
        this.highlightRect = rect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(highlighted) {
            canvas.drawRect(highlightRect.left, highlightRect.top, highlightRect.right, highlightRect.bottom, paint);
        }
    }
}
