/*
 * Robolectric tests for the shop detail screen, opened the way the shop list opens it: open()
 * writes the sample data, clicks a row of the alphabetical list and feeds the started intent into
 * a new detail activity. One test checks a shop with every field and that each clickable area
 * starts the right intent. The other checks a shop with no website or discount, where the website
 * reads "brak" and neither area starts anything. click() returns null when nothing started, which
 * the second test relies on.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import pl.alsaZa.shopcenter.entity.Shop.ShopEntity;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {
	/** Opens the shop of the given row of the alphabetical list the way the list does. */
	private ShopDetailActivity open(int row) throws Exception {
		// With invalid image data disallowed, a missing file decodes to null instead of a
		// placeholder bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		TestSupport.storeSampleData(RuntimeEnvironment.getApplication());
		ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
		((ListView) list.findViewById(R.id.list)).getChildAt(row).performClick();
		// The row's own intent is reused, so the detail screen gets exactly the extras the list
		// sends.
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
	}

	private static String texts(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(((TextView) a.findViewById(id)).getText()).append('|');
		return b.toString();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsShopAndOpensDiscountCallWebsiteAndMap() throws Exception {
		ShopDetailActivity a = open(1);
		assertEquals("Auchan|Poziom 0|12 345 67 89|http://www.auchan.example|Zobacz na mapie|",
				texts(a, R.id.activity_shop_name, R.id.activity_shop_lvl, R.id.activity_shop_phone_number,
						R.id.activity_shop_website, R.id.activity_shop_phone_show_on_map));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.activity_shop_describe)).getLastLoadDataWithBaseURL().data
				.contains("<p>Hipermarket z pełną ofertą"));
		ImageView logo = a.findViewById(R.id.activity_shop_logo);
		// The logo is scaled to 50 dp in pixels, truncated to int before comparing.
		assertEquals((int) Global.convertDpToPixel(50, a), ((BitmapDrawable) logo.getDrawable()).getBitmap().getHeight());
		assertEquals(R.drawable.category_food,
				shadowOf(((ImageView) a.findViewById(R.id.activity_shop_category)).getDrawable()).getCreatedFromResId());
		final ImageView image = a.findViewById(R.id.activity_shop_image);
		// The shop image loads asynchronously; the wait ends once it is a bitmap 200 pixels wide.
		TestSupport.until(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 200);

		Intent discount = click(a, R.id.activity_shop_image);
		assertEquals(DiscountGoogleCardsActivity.class.getName(), discount.getComponent().getClassName());
		// The discount screen gets the shop id as a long extra, while the map click passes the
		// whole shop as JSON.
		assertEquals(1L, discount.getLongExtra("shop_id", 0));
		Intent call = click(a, R.id.activity_shop_phone_number_onclick);
		assertEquals(Intent.ACTION_CALL + " tel:12 345 67 89", call.getAction() + " " + call.getDataString());
		Intent web = click(a, R.id.activity_shop_website_onclick);
		assertEquals(Intent.ACTION_VIEW + " http://www.auchan.example", web.getAction() + " " + web.getDataString());
		Intent map = click(a, R.id.activity_shop_phone_show_on_map_onclick);
		assertEquals(PlanActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, new Gson().fromJson(map.getStringExtra("shop"), ShopEntity.class).getId());
	}

	@Test
	public void shopWithoutWebsiteOrDiscountShowsBrakAndOpensNeither() throws Exception {
		ShopDetailActivity a = open(3);
		assertEquals("Kawiarnia Pod Arkadami|brak|", texts(a, R.id.activity_shop_name, R.id.activity_shop_website));
		// Without a website the click starts nothing, so the helper returns null.
		assertNull(click(a, R.id.activity_shop_website_onclick));
		// Without a discount the image stays empty and its click starts nothing.
		assertNull(((ImageView) a.findViewById(R.id.activity_shop_image)).getDrawable());
		assertNull(click(a, R.id.activity_shop_image));
	}
}
