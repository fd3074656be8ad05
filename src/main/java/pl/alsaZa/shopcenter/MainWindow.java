/*
 * Runs the main screen: a toolbar, two switchable sliders of discount and event cards, and a
 * detail popup for the card in view. After the first layout pass it rewrites the stored discount
 * and event JSON through clearEnd, then builds both pagers at the slider's measured size. A single
 * Handler runnable advances the visible pager every interval. User drags, the popup and onPause
 * cancel it, and threadStart reposts it. Tapping a card or swiping inside the popup reads the list
 * from SharedPreferences again and rebuilds the popup for that or a neighbouring card, tracked by
 * activePopup, over a blank overlay on the slider area.
 */
package pl.alsaZa.shopcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import pl.alsaZa.shopcenter.entity.Discount;
import pl.alsaZa.shopcenter.entity.Event;
import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.layout.OnFlingGestureListener;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ResizeWidthAnimation;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;
import pl.alsaZa.shopcenter.layout.VerticalScrollView;
import pl.alsaZa.shopcenter.layout.ViewPagerAdapter;

public class MainWindow extends FragmentActivity {

	/**
	 * Bound to the looper of the thread that builds the activity, so the slider step and its
	 * reposts run on the UI thread.
	 */
	private Handler handler = new Handler();
	private Context mContext;
	private PageIndicator mIndicator;
	private ViewPagerAdapter mDiscountPagerAdapter;
	private ViewPagerAdapter mEventPagerAdapter;
	private ViewPager mPagerDiscount;
	private ViewPager mPagerEvent;
	/**
	 * The one slider step in use; startThreadSlider replaces it, and threadStart and threadStop
	 * post or cancel this same instance.
	 */
	private Runnable runnable;
	/**
	 * Delay in milliseconds between slider steps, read from resources in onCreate.
	 */
	private int interval;
	/**
	 * Detail popup for the selected card; initPopup builds a new instance each time, so the old
	 * one is dismissed first.
	 */
	private PopupWindow mPopupMessage;
	/**
	 * Overlay laid over the slider area while the detail popup is open; clearPopoup creates it and
	 * sets it back to null.
	 */
	PopupWindow tempPopupMessage;
	PopupWindow prev;
	VerticalScrollView scrollview;
	RelativeLayout layout;

	/**
	 * Index of the card shown in the popup, the base from which swipes move to the previous or
	 * next card.
	 */
	private int activePopup;

	private ToolbarAdapter mAdapter = new ToolbarAdapter(0);

	private ImageButton right;
	private ImageButton left;

	private QuitButton quitButton;

	@Override
	public void onBackPressed() {
		// With the detail popup open, Back closes it, its overlay and the quit prompt state, then
		// resumes auto-advance. Otherwise the activity only exits when quitButton.click() returns
		// true, with RESULT_OK so that the start screen closes as well.
		if (mPopupMessage != null) {

			if (this.mPopupMessage.isShowing()) {
				this.mPopupMessage.dismiss();
				quitButton.clear();
				clearPopoup(null, null);
				threadStart();

			} else if (quitButton.click()) {
				setResult(RESULT_OK);
				super.onBackPressed();
			}

		} else if (quitButton.click()) {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

	/**
	 * Opens the FAQ screen; set as the left slider button's click listener.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(mContext, FAQActivity.class);
			startActivity(i);
		}
	};

	/**
	 * Shows the indicator and pauses auto-advance while the user drags, and hides it and resumes
	 * once a page has been selected.
	 */
	private ViewPager.OnPageChangeListener mListenerPagerView = new ViewPager.OnPageChangeListener() {
		// The first onPageScrolled call is skipped, so that call neither shows the indicator nor
		// stops the slider.
		Boolean first = true;
		Boolean select = false;

		@Override
		public void onPageSelected(int position) {
			this.select = true;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (this.first) {
				this.first = false;
			} else {
				Global.showViewWithOpacity((View) mIndicator);
				threadStop();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Only the first state change after a selection hides the indicator and reposts the
			// step; state changes without a selection leave the slider stopped.
			if (this.select) {
				this.select = false;
				Global.hideViewWithOpacity((View) mIndicator);
				threadStart();
			}

		}

	};

	/**
	 * Routes taps on the slider area to onClickPager, which opens the popup for the current card.
	 */
	private View.OnClickListener mOnClickListenerDiscount = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickPager(v);
		}
	};

	@Override
	public void onPause() {
		// Removes the pending step so the slider does not advance while the activity is paused.
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reposts the slider step that onPause() removed, unless a detail popup holds the slider.
		if (mPopupMessage == null || !mPopupMessage.isShowing())
			threadStart();
	}

	@Override
	public void onDestroy() {
		// Dismisses both popups and the toolbar adapter's dialog so none of their windows outlive
		// the activity.
		if (mPopupMessage != null && mPopupMessage.isShowing())
			mPopupMessage.dismiss();
		if (tempPopupMessage != null && tempPopupMessage.isShowing())
			tempPopupMessage.dismiss();
		mAdapter.finishDialog();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		quitButton = new QuitButton();
		setContentView(R.layout.main_window);
		this.mContext = getApplicationContext();

		interval = getResources().getInteger(
				R.integer.main_page_slider_interval);
		// Toolbar and slider buttons are wired at once; the pagers need measured sizes and are
		// built later in the layout callback.
		this.initToolbar();
		this.initSlider();
		layout = (RelativeLayout) findViewById(R.id.main_activity_slider);
		ViewTreeObserver vto = layout.getViewTreeObserver();
		// Runs once after the first layout pass, when the slider layout has the measured width and
		// height the pager adapters need.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			// removeGlobalOnLayoutListener is the name before Jelly Bean;
			// removeOnGlobalLayoutListener exists from API 16, hence the split in onGlobalLayout.
			private void removeGlobalOnLayoutListenerOldApi() {
				layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

			@SuppressLint("NewApi")
			private void removeGlobalOnLayoutListenerNewApi() {
				layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			public void init() {

				// Expects both "discount" and "event" to already hold JSON; for the empty default
				// Gson returns null.
				SharedPreferences settings = mContext
						.getApplicationContext().getSharedPreferences("entity",
								MODE_PRIVATE);
				String json = settings.getString("discount", "");
				Discount discountList = new Gson().fromJson(json, Discount.class);
				// The list as changed by clearEnd is written back, so later reads in onClickPager
				// and clickCards see the same list.
				discountList.clearEnd();
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("discount", new Gson().toJson(discountList));
				
				
				json = settings.getString("event", "");
				Event eventList = new Gson().fromJson(json, Event.class);
				eventList.clearEnd();
				editor.putString("event", new Gson().toJson(eventList));
				
				// One synchronous commit stores both rewritten lists before the adapters below are
				// created.
				editor.commit();
				
				TextView view_pager_title = (TextView) findViewById(R.id.view_pager_title);
				TextView view_pager_describe = (TextView) findViewById(R.id.view_pager_describe);
				int width = layout.getMeasuredWidth();
				int height = layout.getMeasuredHeight();

				// The second argument selects the list, 0 for the discount pager and 1 for the
				// event pager, each sized to the slider layout.
				mDiscountPagerAdapter = new ViewPagerAdapter(
						getSupportFragmentManager(), 0, mContext, width, height);
				mEventPagerAdapter = new ViewPagerAdapter(
						getSupportFragmentManager(), 1, mContext, width, height);
				mPagerDiscount = (ViewPager) findViewById(R.id.pagerDiscount);
				mPagerEvent = (ViewPager) findViewById(R.id.pagerEvent);

				mPagerDiscount.setAdapter(mDiscountPagerAdapter);
				mPagerEvent.setAdapter(mEventPagerAdapter);

				// Taps on both the surrounding view and the discount pager open the detail popup.
				View view = findViewById(R.id.view_pager_id_s);
				view.setOnClickListener(mOnClickListenerDiscount);
				mPagerDiscount.setOnClickListener(mOnClickListenerDiscount);


				mIndicator = (IconPageIndicator) findViewById(R.id.indicator);
				// The indicator starts bound to the discount pager and its title and description
				// views, and the discount pager is the first one auto-advanced.
				mIndicator.setViewPager(mPagerDiscount, view_pager_title,
						view_pager_describe);
				mIndicator.setOnPageChangeListener(mListenerPagerView);
				startThreadSlider(mPagerDiscount);

			}

			/**
			 * Callback method to be invoked when the global layout state or the
			 * visibility of views within the view tree changes
			 */
			@Override
			public void onGlobalLayout() {
				// Removing the listener before init keeps init from running again on later layout
				// passes.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					removeGlobalOnLayoutListenerOldApi();
				} else {
					removeGlobalOnLayoutListenerNewApi();
				}
				this.init();

			}

		});
	}

	/**
	 * Binds the toolbar list to mAdapter and hands each tapped item's view to mAdapter.click.
	 */
	public void initToolbar() {

		HorizontalListView listview = (HorizontalListView) findViewById(R.id.toolbar);
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mAdapter.click(view);

			}
		});
	}

	/**
	 * Cancels the pending step but keeps the runnable, so threadStart can repost it.
	 */
	private void threadStop() {
		if (this.handler != null) {
			this.handler.removeCallbacks(this.runnable);
		}
	}

	/**
	 * Posts the current step after one interval; does nothing before startThreadSlider has created
	 * it.
	 */
	private void threadStart() {
		if (this.runnable != null) {
			this.handler.postDelayed(runnable, interval);
		}
	}

	/**
	 * Replaces the slider loop for the given pager; the old runnable is removed first so only one
	 * loop keeps reposting itself.
	 */
	private void startThreadSlider(ViewPager viewPager) {
		if (this.runnable != null) {
			handler.removeCallbacks(this.runnable);
		}

		// An anonymous class has no constructor, so init stores the pager and returns the instance
		// for the assignment.
		this.runnable = new Runnable() {
			ViewPager viewPager;

			public Runnable init(ViewPager viewPager) {
				this.viewPager = viewPager;
				return this;
			}

			@Override
			public void run() {
				// The next index comes from the indicator's selection, so a page the user dragged
				// to becomes the starting point.
				int current = ((IconPageIndicator) mIndicator)
						.getSelectedIndex();
				// The index wraps against the adapter's page count. With 3 pages the steps are
				// 0→1, 1→2, 2→0.
				if (current >= this.viewPager.getAdapter().getCount() - 1) {
					current = 0;
				} else {
					current++;
				}

				mIndicator.setViewPager(this.viewPager, current);
				// The step reposts itself, keeping the loop alive until its callbacks are removed.
				handler.postDelayed(this, interval);
			}
		}.init(viewPager);

		handler.postDelayed(this.runnable, interval);
	}

	/**
	 * Handles the info button, which replaces this screen with InfoActivity, and the popup's
	 * go-to-shop row.
	 */
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.info:
			i = new Intent(v.getContext(), InfoActivity.class);
			startActivity(i);
			finish();
			break;

		case R.id.popoup_go_to_shop:

			// initPopup stores the shop id as this tag; the row is made invisible when the id is
			// negative.
			Long id = (Long) v.getTag(R.id.click_item);
			Gson gson = new Gson();
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("entity", MODE_PRIVATE);
			String jsonShop = settings.getString("shop", "");
			Shop shops = gson.fromJson(jsonShop, Shop.class);
			Intent intent = new Intent(getApplicationContext(),
					ShopDetailActivity.class);

			// Looks up the shop by id in the stored list; if none matches, the detail screen
			// starts without a "shop" extra.
			for (Shop.ShopEntity shop : shops.getShop()) {
				if (shop.getId() == id) {
					intent.putExtra("shop", gson.toJson(shop));
					break;
				}
			}

			startActivity(intent);
			break;

		}

	}

	/**
	 * Opens the popup for the current page of the visible pager: discounts unless that pager is
	 * GONE, events otherwise.
	 */
	public void onClickPager(View v) {

		Gson gson;

		if (mPagerDiscount.getVisibility() != View.GONE) {

			gson = new Gson();
			SharedPreferences settings = mContext
					.getApplicationContext().getSharedPreferences("entity",
							MODE_PRIVATE);
			String jsonDiscount = settings.getString("discount", "");
			Discount discountList = gson.fromJson(jsonDiscount, Discount.class);

			// The pager's current item indexes straight into the stored list, so both must hold
			// the same cards in the same order.
			Discount.DiscountEntity d = discountList.getDiscount().get(
					mPagerDiscount.getCurrentItem());
			initPopup(d.getTitle(), d.getDescription(),
					d.getImgPathOnSD(mContext),
					mPagerDiscount.getCurrentItem(), d.getShopId());
			// Set after initPopup, which compares the previous value with item to pick its
			// animation.
			this.activePopup = mPagerDiscount.getCurrentItem();

			View textEntryView = getLayoutInflater()
					.inflate(R.layout.view_pager, null);
			RelativeLayout main = (RelativeLayout) textEntryView
					.findViewById(R.id.main_activity_slider);

			RelativeLayout main_activity_action_bar_title = (RelativeLayout) findViewById(R.id.main_activity_action_bar_title);

			mPopupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
			// Shows the popup at the top, shifted down by the action bar title's height plus
			// Global.convertPixelsToDp(2, mContext).
			mPopupMessage.showAtLocation(
					main,
					Gravity.TOP,
					0,
					(int) (main_activity_action_bar_title.getHeight() + Global
							.convertPixelsToDp(2, mContext)));
			// Pauses auto-advance while the popup is open; onBackPressed reposts the step when it
			// is dismissed.
			handler.removeCallbacks(runnable);

		} else {

			gson = new Gson();
			SharedPreferences settings = mContext
					.getApplicationContext().getSharedPreferences("entity",
							MODE_PRIVATE);
			String jsonEvent = settings.getString("event", "");
			Event eventList = gson.fromJson(jsonEvent, Event.class);

			Event.EventEntity d = eventList.getEvent().get(
					mPagerEvent.getCurrentItem());
			// Events have no shop, so -1 hides the go-to-shop row in initPopup.
			initPopup(d.getTitle(), d.getDescription(),
					d.getImgPathOnSD(mContext), mPagerEvent.getCurrentItem(), -1);
			this.activePopup = mPagerEvent.getCurrentItem();

			View textEntryView = getLayoutInflater()
					.inflate(R.layout.view_pager, null);
			RelativeLayout main = (RelativeLayout) textEntryView
					.findViewById(R.id.main_activity_slider);

			RelativeLayout main_activity_action_bar_title = (RelativeLayout) findViewById(R.id.main_activity_action_bar_title);

			mPopupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
			mPopupMessage.showAtLocation(
					main,
					Gravity.TOP,
					0,
					(int) (main_activity_action_bar_title.getHeight() + Global
							.convertPixelsToDp(2, mContext)));
			handler.removeCallbacks(runnable);

		}
	}

	/**
	 * Returns the view's screen bounds, or null for a null view or when getLocationOnScreen throws
	 * NullPointerException. A 300×200 view at (10, 50) gives left 10, top 50, right 310, bottom
	 * 250.
	 */
	public static Rect locateView(View v) {
		int[] loc_int = new int[2];
		Rect location = null;
		if (v != null) {
			try {
				v.getLocationOnScreen(loc_int);
			} catch (NullPointerException npe) {
				return location;
			}
			location = new Rect();
			location.left = loc_int[0];
			location.top = loc_int[1];
			location.right = location.left + v.getWidth();
			location.bottom = location.top + v.getHeight();
		}
		return location;
	}

	/**
	 * Rebuilds the popup for card item of the visible list; an index past the end is ignored, so
	 * swiping beyond the last card does nothing and activePopup keeps its value.
	 */
	private void clickCards(int item) {

		Gson gson = new Gson();

		if (mPagerDiscount.getVisibility() != View.GONE) {
			String jsonDiscount = mContext
					.getApplicationContext().getSharedPreferences("entity",
							MODE_PRIVATE)
					.getString("discount", "");
			Discount discountList = gson.fromJson(jsonDiscount, Discount.class);
			if (discountList.getDiscount().size() > item) {
				Discount.DiscountEntity d = discountList.getDiscount().get(item);
				initPopup(d.getTitle(), d.getDescription(),
						d.getImgPathOnSD(mContext),
						item, d.getShopId());
				this.activePopup = item;
			}
		} else {

			String jsonEvent = mContext
					.getApplicationContext().getSharedPreferences("entity",
							MODE_PRIVATE)
					.getString("event", "");

			Event eventList = gson.fromJson(jsonEvent, Event.class);
			if (eventList.getEvent().size() > item) {
				Event.EventEntity d = eventList.getEvent().get(item);
				initPopup(d.getTitle(), d.getDescription(),
						d.getImgPathOnSD(mContext), item, -1);
				this.activePopup = item;
			}

		}
	}

	/**
	 * Toggles the overlay: with no overlay and both arguments given it shows one the height of
	 * rectangle at its top-left corner; otherwise a showing overlay is dismissed and set to null
	 * so the next call can create a new one.
	 */
	private void clearPopoup(Rect rectangle, View v) {
		if (this.tempPopupMessage == null && !(rectangle == null | v == null)) {
			View tempView = getLayoutInflater().inflate(
					R.layout.clear_popoup, null);
			this.tempPopupMessage = new PopupWindow(tempView,
					ViewGroup.LayoutParams.MATCH_PARENT, rectangle.bottom - rectangle.top);
			this.tempPopupMessage.setContentView(tempView);
			this.tempPopupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
			this.tempPopupMessage.showAtLocation(v, Gravity.TOP, rectangle.left,
					rectangle.top);
		} else if (this.tempPopupMessage.isShowing()) {
			this.tempPopupMessage.dismiss();
			this.tempPopupMessage = null;
		}
	}

	/**
	 * Builds and shows the detail popup over the slider view's screen rectangle; item is the card
	 * index and id the shop id, negative for none.
	 */
	private void initPopup(String title, String description, String image,
			int item, long id) {

		if (this.mPopupMessage != null) {
			if (this.mPopupMessage.isShowing()) {
				this.mPopupMessage.dismiss();
			}
		}

		final View popoup = getLayoutInflater().inflate(
				R.layout.main_event_discount_detail, null);

		LinearLayout popup = (LinearLayout) popoup
				.findViewById(R.id.activity_start_popoup_root);
		final View listView = findViewById(R.id.view_pager_id_s);
		// Uses Global.locateView; the slider view's height and top-left corner give the popup's
		// height and position.
		Rect rectangle = Global.locateView(listView);

		// A right-to-left fling steps back one card, never below index 0; left-to-right steps
		// forward, and clickCards ignores an index past the end.
		popup.setOnTouchListener((new OnFlingGestureListener() {

			@Override
			public void onRightToLeft() {
				if (MainWindow.this.activePopup > 0)
					MainWindow.this.clickCards(MainWindow.this.activePopup - 1);

			}

			@Override
			public void onLeftToRight() {
				MainWindow.this.clickCards(MainWindow.this.activePopup + 1);

			}

			@Override
			public void onBottomToTop() {

			}

			@Override
			public void onTopToBottom() {

			}

			@Override
			public void onClick() {

			}

		}));

		this.scrollview = (VerticalScrollView) popoup
				.findViewById(R.id.popoup_scroll_id);
		// The event's old and new values are read as x and y, and only a mostly sideways move
		// counts: |x| must exceed 1.3·|y| and 50. With x = 80 and y = 20, 80 > 26 and 80 > 50, and
		// x > 10 goes back one card; x = −60 with y = 10 goes forward.
		this.scrollview.addChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				Float x = (Float) event.getOldValue();
				Float y = (Float) event.getNewValue();

				if (Math.abs(x) > 1.3 * Math.abs(y) && Math.abs(x) > 50) {
					if (x > 10) {
						if (activePopup > 0)
							clickCards(activePopup - 1);

					} else if (x < 10) {
						clickCards(activePopup + 1);
					}
				}
			}
		});
		// Full width, with the slider view's height, so the popup matches the slider area.
		this.mPopupMessage = new PopupWindow(popup,
				ViewGroup.LayoutParams.MATCH_PARENT, rectangle.bottom - rectangle.top);

		this.mPopupMessage.setContentView(popup);
		

		TextView textview_title = (TextView) popoup
				.findViewById(R.id.popoup_title);
		textview_title.setText(title);

		WebView mWebView = (WebView) popoup
				.findViewById(R.id.popoup_description);

		
		// The description is passed through Global.buildHtmlCode with 14 and loaded as UTF-8 HTML
		// with no base URL.
		String tekst = Global.buildHtmlCode(description,14);
		
		WebSettings settings = mWebView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		mWebView.setBackgroundColor(Color.parseColor("#3f3f3f"));
		mWebView.loadDataWithBaseURL(null, tekst, "text/html", "UTF-8", null);

		Bitmap bitmap;
		ImageView imageView_image = (ImageView) popoup
				.findViewById(R.id.popoup_image);
		// A path that cannot be decoded falls back to the discount_error drawable, so bitmap is
		// set before scaling.
		bitmap = BitmapFactory.decodeFile(image);
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.discount_error);

		float screenWidth = getResources().getDisplayMetrics().widthPixels;
		int ih = bitmap.getHeight();
		int iw = bitmap.getWidth();

		// Scales to the screen width and keeps the aspect ratio: a 400×200 image on a
		// 1080-pixel-wide screen gets factor 2.7 and becomes 1080×540.
		float scalefactor = screenWidth / iw;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,(int) (iw * scalefactor),(int) (ih * scalefactor), true);
		imageView_image.setImageBitmap(scaled);

		// The scaler hands back the same bitmap when the size is unchanged; that one is shown.
		if (bitmap != null && bitmap != scaled)
			bitmap.recycle();

		// The overlay is created only while none exists; switching cards keeps the existing one.
		if (this.tempPopupMessage == null) {

			this.clearPopoup(rectangle, listView);
		}

		// activePopup still holds the previous card here, because callers update it afterwards:
		// going from 2 to 3 uses the forward animation, and 3 to 2 or the same index uses the Prev
		// one.
		if (this.activePopup < item) {
			this.mPopupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
		} else {
			this.mPopupMessage
					.setAnimationStyle(R.style.PopupWindowAnimationPrev);
		}

		LinearLayout linearGoToShop = (LinearLayout) popoup
				.findViewById(R.id.popoup_go_to_shop);
		// Events pass -1, which hides the go-to-shop row; otherwise the shop id is stored as the
		// tag that onClick reads.
		if (id < 0) {
			linearGoToShop.setVisibility(View.INVISIBLE);
		} else {
			linearGoToShop.setTag(R.id.click_item, id);
		}

		this.mPopupMessage
				.showAtLocation(listView, Gravity.TOP, rectangle.left, rectangle.top);

	}

	/**
	 * Wires the two buttons that switch between the discount and event sliders; both buttons react
	 * to the same gestures.
	 */
	public void initSlider() {
		this.right = (ImageButton) findViewById(R.id.home_button_right);
		this.left = (ImageButton) findViewById(R.id.home_button_left);

		left.setOnClickListener(mOnClickListener);
		left.setOnTouchListener((new OnFlingGestureListener() {

			@Override
			public void onRightToLeft() {
				// A right-to-left fling while the left button is wider animates the widths and
				// switches to events; the opposite fling, when the right one is wider, switches
				// back to discounts.
				if (left.getWidth() > right.getWidth()) {
					ResizeWidthAnimation anim = new ResizeWidthAnimation(left,
							right);
					anim.setDuration(500);
					right.startAnimation(anim);
					slipButton(0);
				}
			}

			@Override
			public void onLeftToRight() {
				if (left.getWidth() < right.getWidth()) {
					ResizeWidthAnimation anim = new ResizeWidthAnimation(left,
							right);
					anim.setDuration(500);
					left.startAnimation(anim);
					slipButton(1);
				}
			}

			@Override
			public void onBottomToTop() {

			}

			@Override
			public void onTopToBottom() {

			}

			// A tap animates the widths and toggles whichever slider is visible.
			@Override
			public void onClick() {
				ResizeWidthAnimation anim = new ResizeWidthAnimation(left,
						right);
				anim.setDuration(500);
				right.startAnimation(anim);
				slipButton();

			}

		}));

		right.setOnTouchListener((new OnFlingGestureListener() {

			@Override
			public void onRightToLeft() {
				if (left.getWidth() > right.getWidth()) {
					ResizeWidthAnimation anim = new ResizeWidthAnimation(left,
							right);
					anim.setDuration(500);
					right.startAnimation(anim);
					slipButton(0);
				}
			}

			@Override
			public void onLeftToRight() {
				if (left.getWidth() < right.getWidth()) {
					ResizeWidthAnimation anim = new ResizeWidthAnimation(left,
							right);
					anim.setDuration(500);
					left.startAnimation(anim);
					slipButton(1);
				}
			}

			@Override
			public void onBottomToTop() {

			}

			@Override
			public void onTopToBottom() {

			}

			@Override
			public void onClick() {
				ResizeWidthAnimation anim = new ResizeWidthAnimation(left,
						right);
				anim.setDuration(500);
				right.startAnimation(anim);
				
				slipButton();

			}

		}));

	}

	/**
	 * Shows discounts when that pager is GONE, events otherwise.
	 */
	private void slipButton() {

		if (this.mPagerDiscount.getVisibility() == View.GONE) {
			slipButton(1);
		} else {
			slipButton(0);
		}
	}

	private void slipButton(int choice) {

		// Choice 0 shows the event slider and any other value the discount slider; each branch
		// puts the indicator on page 0 and restarts the loop on the newly shown pager.
		if (choice == 0) {

			this.mIndicator.setViewPager(this.mPagerDiscount, 0);
			this.mPagerDiscount.setVisibility(View.GONE);
			this.mPagerEvent.setVisibility(View.VISIBLE);

			this.mIndicator.setViewPager(this.mPagerEvent, 0);

			this.startThreadSlider(this.mPagerEvent);

		} else {

			this.mPagerDiscount.setVisibility(View.VISIBLE);
			this.mPagerEvent.setVisibility(View.GONE);

			this.mIndicator.setViewPager(this.mPagerDiscount, 0);
			startThreadSlider(this.mPagerDiscount);

		}

	}
}
