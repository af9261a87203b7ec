package com.calnotix.dangjib.cleaner.home_cleaning.calendar.calendar_gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that, when expanded, measures itself tall enough to show every row instead of scrolling
 * inside a limited height.
 */
public class b2_Fragment_CustomGridView extends GridView {

	/**
	 * Defaults to false, so the grid measures like a plain GridView until setExpanded(true) is
	 * called.
	 */
	boolean expanded = false;

	public b2_Fragment_CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isExpanded()) {
			// Measure the expanded height
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST));
			final ViewGroup.LayoutParams params = getLayoutParams();
			// Let the grid take the full height of all its rows
			params.height = getMeasuredHeight();
		}
		else {
			// Non-expanded, let the system do the measure work
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Only stores the flag and requests no layout, so the change shows on the next measure pass.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

}
