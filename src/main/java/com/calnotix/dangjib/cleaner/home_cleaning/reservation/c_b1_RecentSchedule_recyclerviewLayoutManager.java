/*
 * Linear layout manager with its own smooth-scroll speed. smoothScrollToPosition builds a
 * LinearSmoothScroller that asks this manager for the direction to the target, spends 50 ms per
 * inch, and starts it toward the given position.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.reservation;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class c_b1_RecentSchedule_recyclerviewLayoutManager extends LinearLayoutManager {

    private Context context;

    protected c_b1_RecentSchedule_recyclerviewLayoutManager() {
        super(null);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the manager so the scroller knows which way the target lies.
                return c_b1_RecentSchedule_recyclerviewLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel is milliseconds per inch divided by the screen's dpi. At 480 dpi
                // each pixel takes 50/480, about 0.104 ms, so a 1000 px scroll lasts about 104 ms.
                float millisecondsPerInch = 50;
                // 속도 조절
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
