// Stand-in for SuperToolTips' ToolTipRelativeLayout: the layer that balloons are added to.
package com.haarman.supertooltips;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Balloons are added as children placed by margins. The anchor view may sit anywhere on the
 * same screen; positions are worked out from both views' places on screen.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

	public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds a balloon centred below the view. */
	public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
		return show(toolTip, view, view.getWidth() / 2, view.getHeight());
	}

	/** Adds a balloon centred on the point (pixels inside the view), its top edge at the point. */
	public ToolTipView showToolTipForView(ToolTip toolTip, View view, Point point) {
		return show(toolTip, view, point.x, point.y);
	}

	private ToolTipView show(ToolTip toolTip, View view, int x, int y) {
		ToolTipView tip = new ToolTipView(getContext(), toolTip);
		tip.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int[] here = new int[2], there = new int[2];
		getLocationOnScreen(here);
		view.getLocationOnScreen(there);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int left = there[0] - here[0] + x - tip.getMeasuredWidth() / 2;
		params.leftMargin = Math.max(0, Math.min(left, getWidth() - tip.getMeasuredWidth()));
		// The balloon is always placed below the anchor point and appears at once, with no pointer
		// arrow; the library's balloon has a pointer and animates in.
		params.topMargin = there[1] - here[1] + y;
		addView(tip, params);
		return tip;
	}
}
