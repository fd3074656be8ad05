// Stand-in for ViewPagerIndicator's IconPagerAdapter, with this app's page title and description.
package com.viewpagerindicator;

/** Implemented by pager adapters shown with an IconPageIndicator. */
public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();

	String getTitle(int position);

	String getDescription(int position);
}
