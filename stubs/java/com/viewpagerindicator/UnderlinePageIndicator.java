// Stand-in for ViewPagerIndicator's UnderlinePageIndicator: a bar under the current page's share.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Splits its width into one share per page and fills the current page's share, following the
 * pager while it scrolls.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mPosition;
	private float mOffset;

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A fixed colour, with attrs ignored; the library's indicator reads its colour and fade
		// settings from them.
		mPaint.setColor(Color.parseColor("#00aeef"));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mPager = view;
		view.setOnPageChangeListener(this);
		mPosition = view.getCurrentItem();
		mOffset = 0;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		view.setCurrentItem(initialPosition);
		mPosition = view.getCurrentItem();
	}

	/** The bar has no place for texts: this binds the pager only. */
	@Override
	public void setViewPager(ViewPager view, TextView title, TextView description) {
		setViewPager(view);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mPager == null ? 0 : mPager.getAdapter().getCount();
		if (count > 0) {
			float share = (float) getWidth() / count;
			float left = (mPosition + mOffset) * share;
			// Padding is ignored here; the library's bar is drawn inside the view's padding.
			canvas.drawRect(left, 0, left + share, getHeight(), mPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mOffset = positionOffset;
		invalidate();
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mPosition = position;
		mOffset = 0;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
