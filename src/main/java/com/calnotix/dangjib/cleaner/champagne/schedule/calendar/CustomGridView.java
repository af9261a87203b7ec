package com.calnotix.dangjib.cleaner.champagne.schedule.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that, once setExpanded(true) is called, measures to the full height of all its rows
 * instead of scrolling inside its own bounds.
 */
public class CustomGridView extends GridView {

    private boolean expanded = false;

    //-----------------------------------------------
    // Functions...
    //-----------------------------------------------

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 확장 여부 반환
     *
     * @return    확장 여부
     */
    private boolean isExpanded() {
        return expanded;
    }

    /**
     * Measure하는 함수
     *
     * @param widthMeasureSpec    가로 측정값
     * @param heightMeasureSpec    세로 측정값
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            // Writes the measured height back into the layout params so the parent keeps it.
            // Requires the view to already have layout params.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    //-----------------------------------------------------------
    // getter & setter...
    //-----------------------------------------------------------

    /**
     * 확장 여부 설정하는 함수
     * (확장 되었는지 안 되었는지)
     *
     * @param expanded    확장 여부
     */
    public void setExpanded(boolean expanded) {
        // Takes effect on the next measure pass. No relayout is requested here.
        this.expanded = expanded;
    }

}
