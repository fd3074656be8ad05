/*
 * Checks the start screen's sync against MallServer. After a full download, every JSON section is
 * stored, each image referenced by shops, discounts, events, facilities, map points and the city
 * is saved as a file, and MainWindow starts. A second test begins with no server, so the download
 * fails; it waits for the retry popup, then starts the server and retries. stopServer reads the
 * shared server field, so any server a test started is stopped after it, pass or fail.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.alsaZa.shopcenter.entity.Bus;
import pl.alsaZa.shopcenter.entity.City;
import pl.alsaZa.shopcenter.entity.Discount;
import pl.alsaZa.shopcenter.entity.Event;
import pl.alsaZa.shopcenter.entity.Facilities;
import pl.alsaZa.shopcenter.entity.OpeningHours;
import pl.alsaZa.shopcenter.entity.Point;
import pl.alsaZa.shopcenter.entity.PointEntity;
import pl.alsaZa.shopcenter.entity.Shop;
import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * Set only by the test that starts a server; stopServer reads it afterwards.
	 */
	private MallServer server;

	@After
	public void stopServer() {
		// Null when the test never started a server.
		if (server != null)
			server.stop();
	}

	@Test
	public void syncStoresEverySectionSavesImagesAndOpensHome() throws Exception {
		server = TestSupport.startServer();
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The sync runs in the background, so the home screen is started only after it completes;
		// nextStarted waits for that.
		Intent next = TestSupport.nextStarted(activity);
		assertEquals(MainWindow.class.getName(), next.getComponent().getClassName());

		Context ctx = activity.getApplicationContext();
		Gson gson = new Gson();
		Shop shop = gson.fromJson(Global.getJsonEntity("shop", ctx), Shop.class);
		assertEquals(6, shop.getShop().size());
		// The logo name is the assertion message, so a failure names the missing file.
		for (Shop.ShopEntity s : shop.getShop())
			assertTrue(s.getLogo(), new File(Global.bitmapPath(s.getLogo(), "logo", ctx)).isFile());
		Discount discount = gson.fromJson(Global.getJsonEntity("discount", ctx), Discount.class);
		assertEquals(3, discount.getDiscount().size());
		for (Discount.DiscountEntity d : discount.getDiscount())
			assertTrue(new File(d.getImgPathOnSD(ctx)).isFile());
		Event event = gson.fromJson(Global.getJsonEntity("event", ctx), Event.class);
		for (Event.EventEntity e : event.getEvent())
			assertTrue(new File(e.getImgPathOnSD(ctx)).isFile());
		Facilities facilities = gson.fromJson(Global.getJsonEntity("facilities", ctx), Facilities.class);
		for (Facilities.FacilitiesEntity f : facilities.getFacilities())
			assertTrue(new File(f.getImgPathOnSD(ctx)).isFile());
		Point points = gson.fromJson(Global.getJsonEntity("point_on_map", ctx), Point.class);
		for (PointEntity p : points.getPoint()) {
			assertTrue(new File(p.getImageNormalPathOnSD(ctx)).isFile());
			assertTrue(new File(p.getImageHoverPathOnSD(ctx)).isFile());
		}
		assertEquals(2, gson.fromJson(Global.getJsonEntity("bus", ctx), Bus.class).getBus().size());
		assertEquals(2, gson.fromJson(Global.getJsonEntity("openingHours", ctx), OpeningHours.class)
				.getOpeningHours().size());
		// The city section is parsed as a single CityEntity rather than a list.
		City.CityEntity city = gson.fromJson(Global.getJsonEntity("city", ctx), City.CityEntity.class);
		assertEquals("Centrum Handlowe", city.getName());
		assertTrue(new File(Global.bitmapPath(city.getLogo(), "city", ctx)).isFile());

		// leaving the home screen with back closes the start screen instead of syncing again
		shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
		// The start screen finishes once the home screen hands back its result.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedDownloadShowsRetryPopupAndRetrySyncs() throws Exception {
		// No server is running in this test, so the first download fails.
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The popup appears only after the failed download ends, so the test polls with the looper
		// running until it is showing.
		TestSupport.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				return popup != null && popup.isShowing();
			}
		});
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// nothing stored yet: retry is the only choice
		assertEquals(View.GONE, popup.findViewById(R.id.activity_start_popup_cancel).getVisibility());

		// The server starts only now, so it is the refresh press that syncs and opens the home
		// screen.
		server = TestSupport.startServer();
		popup.findViewById(R.id.activity_start_popup_refresh).performClick();
		assertEquals(MainWindow.class.getName(),
				TestSupport.nextStarted(activity).getComponent().getClassName());
	}
}
