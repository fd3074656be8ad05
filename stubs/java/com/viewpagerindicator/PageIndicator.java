// Stand-in for ViewPagerIndicator's PageIndicator, with this app's title/description binding.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

/**
 * A view that shows a pager's pages. Binding makes the indicator the pager's page-change listener;
 * the indicator passes the events on to the listener set with setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	/** Binds the pager and moves it to initialPosition. */
	void setViewPager(ViewPager view, int initialPosition);

	/** Binds the pager and shows the current page's title and description in the two views. */
	void setViewPager(ViewPager view, TextView title, TextView description);

	/**
	 * No setCurrentItem or notifyDataSetChanged here, though the library's PageIndicator declares
	 * both.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
