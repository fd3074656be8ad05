// Stand-in for SuperToolTips' ToolTipView: a balloon built in code from a ToolTip.
package com.haarman.supertooltips;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The tip's content view, or a white text, on a rounded background of the tip's colour. The
 * whole balloon takes taps, which go to the OnToolTipViewClickedListener.
 */
public class ToolTipView extends FrameLayout {

	private OnToolTipViewClickedListener mListener;

	ToolTipView(Context context, ToolTip tip) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(tip.color);
		background.setCornerRadius(6 * density);
		setBackground(background);
		int padding = (int) (8 * density);
		setPadding(padding, padding, padding, padding);
		View content = tip.contentView;
		if (content == null) {
			TextView text = new TextView(context);
			text.setTextColor(Color.WHITE);
			text.setText(tip.text);
			content = text;
		}
		addView(content);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onToolTipViewClicked(ToolTipView.this);
			}
		});
	}

	/** Keeps touches from the content's own views, so a tap anywhere is a tap on the balloon. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
		mListener = listener;
	}

	/** Takes the balloon out of its layout; later calls do nothing. */
	public void remove() {
		// Removes at once; the library's remove animates the balloon out before taking it from its
		// parent.
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
	}

	public interface OnToolTipViewClickedListener {
		void onToolTipViewClicked(ToolTipView toolTipView);
	}
}
