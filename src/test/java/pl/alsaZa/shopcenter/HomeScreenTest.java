/*
 * Tests MainWindow, the home screen, under Robolectric against the stored sample data. It covers
 * the discount and event sliders and their timer, the popup a tap opens, the home buttons, the
 * toolbar and the back key. It also checks the entity filter clearEnd, the slider adapter's page
 * limit and QuitButton's press counting. Every test starts from openHome, which stores the data
 * and builds the activity. swipe feeds in a tap or a fling and idles the main looper, and popup
 * returns null when nothing is showing.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import pl.alsaZa.shopcenter.entity.Discount;
import pl.alsaZa.shopcenter.entity.Event;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ViewPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainWindow main;
	/**
	 * Kept so that a test can pause and resume the same activity.
	 */
	private ActivityController<MainWindow> controller;

	@Before
	public void openHome() throws Exception {
		TestSupport.storeSampleData(app);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing image file decodes to null
		controller = Robolectric.buildActivity(MainWindow.class).setup();
		main = controller.get();
		shadowOf(Looper.getMainLooper()).idle(); // the global-layout listener builds the sliders
	}

	/** A finger from (x1, y) to (x2, y) in 40 ms: a tap when x1 == x2, else a fling. */
	private static void swipe(View v, float x1, float x2, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		// The move point lies halfway between start and end, so a tap (x1 == x2) never leaves its
		// starting point.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private View popup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// Null both before any popup exists and after one is dismissed.
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	private String popupTitle() {
		return ((TextView) popup().findViewById(R.id.popoup_title)).getText().toString();
	}

	@Test
	public void homeDropsEndedEntriesAndSlidesDiscountsByItself() {
		// The stored discount file, read back, holds two entries, the same number of pages the
		// pager shows.
		assertEquals(2, new Gson().fromJson(Global.getJsonEntity("discount", app), Discount.class).getDiscount().size());
		ViewPager pager = (ViewPager) main.findViewById(R.id.pagerDiscount);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Owoce taniej o 20%", text(R.id.view_pager_title));
		// The slider's description is cut short and ends in "...".
		assertEquals("Wszystkie owoce i warzywa 20% taniej przy zak...", text(R.id.view_pager_describe));

		int interval = main.getResources().getInteger(R.integer.main_page_slider_interval);
		// One millisecond before the interval, the first page still shows. At exactly the interval
		// the pager moves to page 1, and the title follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval - 1));
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Wyprzedaż zimowa", text(R.id.view_pager_title));
		// after the last card the slider wraps to the first, also after a pause and resume
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void homeWithoutDiscountsOrEventsShowsEmptySliders() {
		// Empty lists are saved before a fresh activity is built, so it starts from them instead
		// of the sample data.
		Global.saveJsonEntity("discount", "{\"discount\":[]}", app);
		Global.saveJsonEntity("event", "{\"event\":[]}", app);
		main = Robolectric.buildActivity(MainWindow.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.pagerDiscount)).getAdapter().getCount());
		// Both adapters exist and simply have no pages.
		assertEquals(0, ((ViewPager) main.findViewById(R.id.pagerEvent)).getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "w200dp-h470dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void popupShowsCardAsWideAsTheScreen() {
		swipe(main.findViewById(R.id.pagerDiscount), 100, 100, 100);
		BitmapDrawable image = (BitmapDrawable) ((ImageView) popup().findViewById(R.id.popoup_image)).getDrawable();
		// Under the 200dp-wide qualifier the picture is scaled to 200 px, the screen's width, and
		// it is not recycled.
		assertEquals(200, image.getBitmap().getWidth());
		assertFalse(image.getBitmap().isRecycled());
	}

	@Test
	public void tapOpensPopupThatDragsToNeighboursGoesToShopAndBackCloses() throws Exception {
		View pager = main.findViewById(R.id.pagerDiscount);
		// The same start and end x make this a tap, which opens the popup.
		swipe(pager, 160, 160, 100);
		View popup = popup();
		assertEquals("Owoce taniej o 20%", popupTitle());
		// The description is loaded into a WebView as HTML data, so the test reads the last data
		// passed to it.
		assertTrue(shadowOf((WebView) popup.findViewById(R.id.popoup_description)).getLastLoadDataWithBaseURL().data
				.contains("Wszystkie owoce i warzywa 20% taniej"));
		BitmapDrawable image = (BitmapDrawable) ((ImageView) popup.findViewById(R.id.popoup_image)).getDrawable();
		// The shown bitmap was made from another bitmap, which was decoded from the stored
		// discount file d1.png.
		assertTrue(shadowOf(shadowOf(image.getBitmap()).getCreatedFromBitmap()).getCreatedFromPath().endsWith("/discount/d1.png"));

		// a drag leftwards shows the next card, rightwards the previous one
		swipe(popup.findViewById(R.id.popoup_scroll_id), 250, 50, 100);
		assertEquals("Wyprzedaż zimowa", popupTitle());
		// Drags go to the scroll view inside the popup, and popup() is looked up again after the
		// first drag.
		swipe(popup().findViewById(R.id.popoup_scroll_id), 50, 250, 100);
		assertEquals("Owoce taniej o 20%", popupTitle());

		popup().findViewById(R.id.popoup_go_to_shop).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		// The "shop" extra holds the discount's shop as JSON and is matched by its name field.
		assertTrue(shop.getStringExtra("shop").contains("\"name\":\"Auchan\""));

		// The first back press closes the popup. After that, only the second further press
		// finishes the activity.
		main.onBackPressed();
		assertNull(popup());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode()); // the start screen closes too
	}

	@Test
	public void homeButtonsSwitchSlidersLeftOpensFaqAndInfoOpensInfo() {
		View left = main.findViewById(R.id.home_button_left);
		View right = main.findViewById(R.id.home_button_right);
		// A tap on the right button shows the event slider without starting anything.
		swipe(right, 40, 40, 20);
		assertEquals(View.VISIBLE, main.findViewById(R.id.pagerEvent).getVisibility());
		assertEquals("Koncert kolęd", text(R.id.view_pager_title));
		assertNull(shadowOf(main).getNextStartedActivity());

		// The left button starts FAQActivity and also switches back to the discount slider.
		swipe(left, 40, 40, 20);
		assertEquals(FAQActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.pagerDiscount).getVisibility());
		assertEquals("Owoce taniej o 20%", text(R.id.view_pager_title));

		// a fling leftwards over the (wider) left button moves to the events
		swipe(left, 200, 20, 20);
		assertEquals(View.VISIBLE, main.findViewById(R.id.pagerEvent).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Info starts InfoActivity and finishes the home screen.
		main.findViewById(R.id.info).performClick();
		assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void toolbarHighlightsHomeAndOpensTheTappedScreen() {
		HorizontalListView toolbar = (HorizontalListView) main.findViewById(R.id.toolbar);
		// There are ten toolbar entries, and only the first one, home, has its top marker visible.
		assertEquals(10, toolbar.getChildCount());
		for (int i = 0; i < 10; i++)
			assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE,
					toolbar.getChildAt(i).findViewById(R.id.toolbar_top).getVisibility());
		assertEquals("Promocje", ((TextView) toolbar.getChildAt(5).findViewById(R.id.toolbar_title)).getText());
		// Tapping the screen already shown starts nothing.
		toolbar.performItemClick(toolbar.getChildAt(0), 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());

		// Another entry shows a loading overlay in a popup, starts the discounts screen with
		// toolbar_click "discount" and finishes the home screen.
		toolbar.performItemClick(toolbar.getChildAt(5), 5, 5);
		assertTrue(((ViewGroup) popup()).getChildAt(0) instanceof ProgressBar); // the loading overlay
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DiscountGoogleCardsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("discount", next.getStringExtra("toolbar_click"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void clearEndDropsOnlyEndedEntries() {
		Discount d = new Gson().fromJson("{\"discount\":[{\"id\":1,\"end\":\"2020-01-31T23:00:00Z\"},{\"id\":2},"
				+ "{\"id\":3,\"end\":\"2030-01-31T23:00:00Z\"}]}", Discount.class);
		// Entry 1's end is in the past, so it goes. Entry 2 has no end and entry 3's end lies
		// ahead, so both stay, with id 2 first.
		d.clearEnd();
		assertEquals(2, d.getDiscount().size());
		assertEquals(2L, (long) d.getDiscount().get(0).getId());
		Event e = new Gson().fromJson("{\"event\":[{\"title\":\"b\"},{\"end\":\"2020-01-31T23:00:00Z\"}]}", Event.class);
		// An event without an end stays, and one with a past end goes.
		e.clearEnd();
		assertEquals(1, e.getEvent().size());
	}

	@Test
	public void sliderShowsAtMostFivePages() {
		// Seven empty entries are stored, and the adapter built on the stored data counts only
		// five pages.
		Global.saveJsonEntity("discount", "{\"discount\":[{},{},{},{},{},{},{}]}", app);
		assertEquals(5, new ViewPagerAdapter(main.getSupportFragmentManager(), 0, app).getCount());
	}

	@Test
	public void quitButtonLeavesOnEverySecondPressInARow() {
		QuitButton quit = new QuitButton();
		// Only every second press in a row returns true.
		assertFalse(quit.click());
		assertTrue(quit.click());
		assertFalse(quit.click()); // counting starts again
		// clear resets the count, so the next press counts as a first one again.
		quit.clear();
		assertFalse(quit.click());
	}
}
