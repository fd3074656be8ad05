/*
 * Drives the facilities screen under Robolectric against the stored sample data. It covers the
 * grid of icon cells, the popup a cell opens, horizontal drags that step through the facilities,
 * the "show on map" intent to PlanActivity and the back key. All the static helpers read the
 * latest popup only after idling the main looper, so each call sees the popup as it stands after
 * any posted work. showOnMap also needs the activity field, which the test sets first.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import pl.alsaZa.shopcenter.entity.PointEntity;
import pl.alsaZa.shopcenter.entity.Shop.ShopEntity;

@RunWith(RobolectricTestRunner.class)
public class FacilitiesActivityTest {
	private FacilitiesActivity activity;

	/**
	 * Idling the main looper first runs anything posted before the lookup, so a popup that a click
	 * or drag has shown or refilled is current when it is read.
	 */
	private static PopupWindow popup() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static <T extends View> T view(int id) {
		return popup().getContentView().findViewById(id);
	}

	private static String title() {
		TextView title = view(R.id.facilities_popoup_title);
		return title.getText().toString();
	}

	private static Bitmap image() {
		ImageView image = view(R.id.facilities_popoup_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** A horizontal drag across the popup by dx pixels. */
	private static void drag(float dx) {
		// Down, move and up are sent 20 ms apart. The y shift of 2 px keeps the gesture
		// horizontal, so only dx decides whether it counts as a swipe.
		View v = popup().getContentView();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150 + dx, 52, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150 + dx, 52, 0));
	}

	/** The plan's extra after a tap on "show on map". */
	private String showOnMap(String extra) {
		// This takes the next started intent, so each call uses up exactly one start. A click that
		// started nothing gives a null intent here.
		view(R.id.facilities_show_on_map).performClick();
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlanActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra(extra);
	}

	@Test
	public void gridOpensPopupThatMovesShowsOnMapAndClosesOnBack() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestSupport.storeSampleData(ctx);
		// With invalid image data disallowed, decoding a missing file gives null, and the Wi-Fi
		// cell check at index 2 relies on that.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Wi-Fi's icon was not downloaded
		new File(Global.bitmapPath("f3.png", "facilities", ctx)).delete();
		activity = Robolectric.buildActivity(FacilitiesActivity.class).setup().get();
		TableLayout table = activity.findViewById(R.id.activity_facilities_table);
		assertEquals(1, table.getChildCount()); // four a row
		TableRow row = (TableRow) table.getChildAt(0);
		String[] names = {"Kantor", "Bankomat", "Wi-Fi", "Kinderplaneta"};
		float[] sizes = new float[4];
		for (int i = 0; i < 4; i++) {
			LinearLayout cell = (LinearLayout) row.getChildAt(i);
			TextView name = (TextView) cell.getChildAt(1);
			assertEquals(names[i], name.getText().toString());
			sizes[i] = name.getTextSize();
			// Every cell except index 2 has a decoded icon; index 2 is Wi-Fi, whose icon file was
			// deleted above.
			assertEquals(i != 2, ((BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable()).getBitmap() != null);
		}
		// The long name in the last cell is drawn at a smaller text size than the first name.
		assertTrue(sizes[3] < sizes[0]);

		row.getChildAt(0).performClick();
		assertTrue(popup().isShowing());
		assertEquals("Kantor", title());
		assertEquals(64, image().getWidth());
		// Kantor's map target is a shop: the extra holds a ShopEntity as JSON, here with id 1.
		assertEquals(1, new Gson().fromJson(showOnMap("shop"), ShopEntity.class).getId());

		// A 200 px drag to the left steps to the next facility in grid order.
		drag(-200);
		assertEquals("Bankomat", title());
		// Bankomat goes to the plan as a point rather than as a shop, under the "point" extra.
		assertEquals(1L, (long) new Gson().fromJson(showOnMap("point"), PointEntity.class).getId());
		drag(-200);
		assertEquals("Wi-Fi", title());
		// With no icon file, the popup falls back to the discount_error drawable.
		assertEquals(R.drawable.discount_error, shadowOf(image()).getCreatedFromResId());
		assertEquals(View.GONE, view(R.id.facilities_show_on_map).getVisibility());
		// A drag to the right goes back to the previous facility.
		drag(200);
		assertEquals("Bankomat", title());
		// a slight move (5 px across, 2 down) is no swipe
		drag(5);
		assertEquals("Bankomat", title());

		// Back closes only the popup; the activity keeps running.
		activity.onBackPressed();
		assertFalse(popup().isShowing());
		assertFalse(activity.isFinishing());
	}
}
