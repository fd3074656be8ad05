/*
 * Shows FAQ pages in a ViewPager fed by a ViewPagerAdapter built from the support fragment manager
 * and 2, with an IconPageIndicator bound to the pager. A page-change listener on the indicator
 * shows the end button only when position 2 is selected and hides it on any other page. Pressing
 * that button runs the activity's own back handling.
 */
package pl.alsaZa.shopcenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.PageIndicator;

import pl.alsaZa.shopcenter.layout.ViewPagerAdapter;

public class FAQActivity extends FragmentActivity {

	Context mContext;
	ViewPagerAdapter mViewPagerAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	Button mEnd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.faq_activity);
		// The activity itself is kept here so the end-button listener can cast it to
		// FragmentActivity and call onBackPressed.
		mContext = this;

		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),2);
		
		mPager = (ViewPager) findViewById (R.id.faq_pager);
		mPager.setAdapter(mViewPagerAdapter);
		
		mEnd = (Button) findViewById (R.id.faq_click);
		mEnd.setOnClickListener(mOnClickEndActivity);
		
		mIndicator = (IconPageIndicator) findViewById (R.id.faq_indicator);
		mIndicator.setViewPager(mPager);
		// The listener goes on the indicator, not the pager, because setViewPager makes the
		// indicator the pager's listener and the indicator passes page changes on.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()  {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {

				// Listing default first does not change matching: position 2 still reaches its own
				// case, and every other position hides the button.
				switch (position) {
					default:
						mEnd.setVisibility(View.GONE);
						break;
					case 2:
						mEnd.setVisibility(View.VISIBLE);
						break;

				}
			}

		});
	}

	private View.OnClickListener mOnClickEndActivity = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((FragmentActivity)mContext).onBackPressed();
		}
	};
}
