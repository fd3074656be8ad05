// Stand-in for ViewPagerIndicator's IconPageIndicator: one icon per page, the current one selected.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds an ImageView per page with the adapter's icon; the current page's icon is selected, so a
 * state_selected selector shows it. A tap on an icon opens its page. The pager's adapter must be
 * an IconPagerAdapter.
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout mIcons;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;
	private TextView mTitle, mDescription;
	private int mSelectedIndex;

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mIcons = new LinearLayout(context);
		addView(mIcons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The last index asked for with setViewPager(ViewPager, int) or the last page selected. It may
	 * lie past the last page, which the pager shows as its last page.
	 */
	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mPager = view;
		view.setOnPageChangeListener(this);
		// A pager with no adapter ends in a NullPointerException at getCount below; the library's
		// indicator throws IllegalStateException for it.
		IconPagerAdapter adapter = (IconPagerAdapter) view.getAdapter();
		mIcons.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int page = i;
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(adapter.getIconResId(i));
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(page);
				}
			});
			mIcons.addView(icon);
		}
		mSelectedIndex = view.getCurrentItem();
		showCurrent();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		view.setCurrentItem(initialPosition);
		mSelectedIndex = initialPosition;
	}

	@Override
	public void setViewPager(ViewPager view, TextView title, TextView description) {
		mTitle = title;
		mDescription = description;
		setViewPager(view);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** Marks the pager's current page and writes its title and description, when bound. */
	private void showCurrent() {
		int current = mPager.getCurrentItem();
		for (int i = 0; i < mIcons.getChildCount(); i++) {
			// Only the selected state changes; the library's indicator also scrolls the strip to
			// bring the selected icon into view.
			mIcons.getChildAt(i).setSelected(i == current);
		}
		if (mTitle != null && mIcons.getChildCount() > 0) {
			IconPagerAdapter adapter = (IconPagerAdapter) mPager.getAdapter();
			mTitle.setText(adapter.getTitle(current));
			mDescription.setText(adapter.getDescription(current));
		}
	}

	@Override
	public void onPageSelected(int position) {
		mSelectedIndex = position;
		showCurrent();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
