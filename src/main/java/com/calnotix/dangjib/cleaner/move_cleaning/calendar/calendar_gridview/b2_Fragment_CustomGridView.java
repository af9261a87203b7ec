/*
 * A GridView that, once setExpanded(true) is called, measures itself tall enough for all its rows
 * instead of scrolling inside a bounded height. The change applies from the next measure pass.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.calendar.calendar_gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class b2_Fragment_CustomGridView extends GridView {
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
			// MEASURED_SIZE_MASK with AT_MOST is the largest height a measure spec can carry, so
			// the grid reports the full height its rows need.
			int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			ViewGroup.LayoutParams params = getLayoutParams();
			// The measured height is written back into the layout params so the parent lays the
			// grid out at that full height.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
