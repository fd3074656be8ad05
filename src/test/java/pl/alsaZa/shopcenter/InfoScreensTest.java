/*
 * Robolectric tests for the FAQ pager, the info screen and the city record screen. Each activity
 * is built through setup() on sample data that TestSupport.storeSampleData has first written into
 * app storage. The two helpers read a TextView's text, or click a view and take the intent the
 * click started. Because getNextStartedActivity pops that intent off the queue, each check sees
 * only its own click. The last test overwrites the stored "city" entity with Global.saveJsonEntity
 * before the activity starts, so the screen reads the replaced record.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
	/**
	 * The Robolectric application context shared by the tests; the sample data lives in its
	 * storage, so each test writes it before building its activity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the click starts no activity, and consumes the intent it returns, so a
	 * later call sees only a newer start.
	 */
	private static Intent clickAndGetStarted(Activity a, View v) {
		v.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void faqHasThreePagesAndTheEndButtonOnlyOnTheLast() {
		// setup() runs the activity through create, start and resume, so the pager, its adapter
		// and its page listener exist before the checks.
		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
		ViewPager pager = (ViewPager) faq.findViewById(R.id.faq_pager);
		View end = faq.findViewById(R.id.faq_click);
		assertEquals(3, pager.getAdapter().getCount());
		// The end button stays hidden on pages 0 and 1 and appears only when the pager reaches
		// index 2, the last of the three pages.
		assertEquals(View.GONE, end.getVisibility());
		pager.setCurrentItem(1);
		assertEquals(View.GONE, end.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, end.getVisibility());
		end.performClick();
		assertTrue(faq.isFinishing());
	}

	@Test
	public void infoShowsHoursBusLinesCityRowAndLoadsTheLikeView() throws Exception {
		TestSupport.storeSampleData(app);
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		ViewGroup hours = (ViewGroup) info.findViewById(R.id.info_hours);
		// The sample data gives two hours rows; the first row joins its name, weekday hours,
		// Sunday hours and phone with newlines into one text.
		assertEquals(2, hours.getChildCount());
		assertEquals("Centrum\nPon.-sob.: 9:00 - 21:00\nNiedziela: 10:00 - 20:00\nTel. 12 345 67 00",
				((TextView) hours.getChildAt(0)).getText().toString());
		ViewGroup bus = (ViewGroup) info.findViewById(R.id.info_bus);
		assertEquals(4, bus.getChildCount());
		assertEquals("Linia 130 \u2192 Dworzec Główny", ((TextView) bus.getChildAt(0)).getText().toString());
		// Bus rows are clickable; the second one starts a view intent for its web address, which
		// is checked in full.
		Intent web = clickAndGetStarted(info, bus.getChildAt(1));
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.mpk.example/130/2", web.getDataString());

		assertEquals("Centrum Handlowe", text(info, R.id.info_city));
		assertEquals(CityDetailActivity.class.getName(),
				clickAndGetStarted(info, info.findViewById(R.id.info_city)).getComponent().getClassName());

		// The like view's loaded URL must carry the app id resource as api_key followed by another
		// parameter, and end with the page address resource URL-encoded as UTF-8; the URL is the
		// assertion message, so a failure prints it.
		String like = shadowOf((WebView) info.findViewById(R.id.info_like)).getLastLoadedUrl();
		assertTrue(like, like.contains("api_key=" + info.getString(R.string.info_facebook_app_id) + "&"));
		assertTrue(like, like.endsWith("href=" + URLEncoder.encode(info.getString(R.string.info_facebook_page_uri), "UTF-8")));
	}

	@Test
	public void cityRecordShowsItsDataCallsOpensWebsiteMapAndToolbar() throws Exception {
		TestSupport.storeSampleData(app);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null
		CityDetailActivity city = Robolectric.buildActivity(CityDetailActivity.class).setup().get();
		assertEquals("Centrum Handlowe", text(city, R.id.activity_shop_name));
		assertEquals("Poziom 0", text(city, R.id.activity_shop_lvl));
		assertEquals("12 345 67 00", text(city, R.id.activity_shop_phone_number));
		assertEquals("www.centrum.example", text(city, R.id.activity_shop_website));
		assertTrue(shadowOf((WebView) city.findViewById(R.id.activity_shop_describe)).getLastLoadDataWithBaseURL().data
				.contains("Ponad sto sklepów"));
		// The logo is decoded from a file path, and only the path's ending is compared because the
		// directory prefix comes from app storage.
		assertTrue(shadowOf(((BitmapDrawable) ((ImageView) city.findViewById(R.id.activity_shop_logo))
				.getDrawable()).getBitmap()).getCreatedFromPath().endsWith("/city/logo.png"));

		Intent call = clickAndGetStarted(city, city.findViewById(R.id.activity_shop_phone_number_onclick));
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12 345 67 00", call.getDataString());
		Intent web = clickAndGetStarted(city, city.findViewById(R.id.activity_shop_website_onclick));
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.centrum.example", web.getDataString());
		assertEquals(PlanActivity.class.getName(), clickAndGetStarted(city,
				city.findViewById(R.id.activity_shop_phone_show_on_map_onclick)).getComponent().getClassName());

		HorizontalListView toolbar = (HorizontalListView) city.findViewById(R.id.toolbar);
		// Clicking toolbar position 2 starts the shop list and also finishes the city screen, so
		// the toolbar replaces the current screen instead of stacking on it.
		toolbar.performItemClick(toolbar.getChildAt(2), 2, 2);
		assertEquals(ShopListActivity.class.getName(), shadowOf(city).getNextStartedActivity().getComponent().getClassName());
		assertTrue(city.isFinishing());
	}

	@Test
	public void cityWithoutWebsiteShowsTheDefaultOneAndItsMapOpensAtItsLevel() throws Exception {
		TestSupport.storeSampleData(app);
		// The replacement record has no website or phone and sits on level 1, so the screen falls
		// back to the default website text and its map opens at level 1.
		Global.saveJsonEntity("city", "{\"name\":\"Centrum Handlowe\",\"level\":1,\"logo\":\"x/city/logo.png\"}", app);
		CityDetailActivity city = Robolectric.buildActivity(CityDetailActivity.class).setup().get();
		assertEquals("www.website.example", text(city, R.id.activity_shop_website));
		Intent map = clickAndGetStarted(city, city.findViewById(R.id.activity_shop_phone_show_on_map_onclick));
		// The map intent is fed to a new plan activity; the shown level's label turns black while
		// the other stays white.
		PlanActivity plan = Robolectric.buildActivity(PlanActivity.class, map).setup().get();
		assertEquals(Color.BLACK, ((TextView) plan.findViewById(R.id.plan_lvl_1)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) plan.findViewById(R.id.plan_lvl_0)).getCurrentTextColor());
	}
}
