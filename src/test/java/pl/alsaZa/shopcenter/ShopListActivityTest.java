/*
 * Drives the shop list screen under Robolectric with the sample data stored beforehand. The tests
 * cover the alphabetical and by-category sectioned lists, opening a shop's detail page, sliding
 * the flipper with the arrow buttons, the two search boxes, and the category cells and row icons
 * that jump to a category's first shop. open stores the data before the activity is built, and
 * keeps the flipper and the by-category list in fields for several tests. rows flattens a list's
 * adapter into one string, and tap sends a down/up pair and then lets the main looper run.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.entity.Shop.ShopEntity;
import pl.alsaZa.shopcenter.layout.CShopListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest {
	private ShopListActivity activity;
	private ViewFlipper flipper;
	private ListView byCategory;

	@Before
	public void open() throws Exception {
		// This must come before buildActivity, because setup() runs the activity's creation and
		// the lists asserted below are expected to be filled from what is stored here.
		TestSupport.storeSampleData(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(ShopListActivity.class).setup().get();
		flipper = activity.findViewById(R.id.shop_list_activity_change_showing);
		byCategory = activity.findViewById(R.id.list_category);
	}

	/** The rows of a sectioned list, headers in brackets. */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		Adapter a = list.getAdapter();
		// Item view type 0 is read as a section header, a TextView whose text goes in brackets;
		// any other type is read as a ShopEntity row. For example "[A];Auchan;" is one header
		// followed by one shop.
		for (int i = 0; i < a.getCount(); i++)
			b.append(a.getItemViewType(i) == 0 ? "[" + ((TextView) a.getView(i, null, list)).getText() + "]"
					: ((ShopEntity) a.getItem(i)).getName()).append(';');
		return b.toString();
	}

	static void tap(View v) {
		// Both events share down time t, and the up comes 50 ms later, which makes a short tap.
		// Idling the looper for 600 ms lets delayed work posted by the touch run before the caller
		// asserts.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void listsVisibleShopsOpensOneSlidesAndSearches() {
		ListView alphabetical = activity.findViewById(R.id.list);
		// Only visible shops are listed: five rows, each under the header of its first letter.
		assertEquals("[A];Auchan;[K];Kawiarnia Pod Arkadami;Księgarnia Słowo;[M];Moda Polska;[S];Sport Plus;",
				rows(alphabetical));
		// Each shop appears once, under the header of its own category.
		assertEquals("[kawiarnie];Kawiarnia Pod Arkadami;[książki];Księgarnia Słowo;[moda];Moda Polska;"
				+ "[restauracje];Auchan;[sport];Sport Plus;", rows(byCategory));
		// Child 1 is Auchan, the first row after the [A] header. Clicking it starts
		// ShopDetailActivity with the shop serialized as JSON in the "shop" extra.
		alphabetical.getChildAt(1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Auchan", new Gson().fromJson(next.getStringExtra("shop"), ShopEntity.class).getName());

		// The right arrow moves the flipper from page 0 to page 1, and the left arrow brings it
		// back.
		tap(activity.findViewById(R.id.shoplist_button_right));
		assertEquals(1, flipper.getDisplayedChild());
		tap(activity.findViewById(R.id.shoplist_button_left));
		assertEquals(0, flipper.getDisplayedChild());

		TextView search = activity.findViewById(R.id.shop_list_search_edittext);
		// The field starts with "Szukaj" as real text rather than as a hint, and a tap clears it.
		assertEquals("Szukaj", search.getText().toString());
		tap(search);
		assertEquals("", search.getText().toString());
		// Matching ignores case, and only the section of a matching shop stays.
		search.setText("KS");
		assertEquals("[K];Księgarnia Słowo;", rows(alphabetical));
		((TextView) activity.findViewById(R.id.shop_list_search_edittext_category)).setText("Sp");
		// The category page has its own search field, and it filters only the by-category list.
		assertEquals("[sport];Sport Plus;", rows(byCategory));
	}

	/**
	 * Page 2 of the flipper holds the by-category list, and the jump shows up as that list's
	 * selected item.
	 */
	private void assertJumpedTo(String name) {
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(name, ((ShopEntity) byCategory.getSelectedItem()).getName());
	}

	@Test
	public void categoryCellsAndRowIconsJumpToTheCategorysFirstShop() {
		// Clicking a category cell moves to page 2 and selects the first shop of that category.
		activity.findViewById(R.id.plan_category_id_menu_book).performClick();
		assertJumpedTo("Księgarnia Słowo");
		// after the hidden shop's category
		activity.findViewById(R.id.plan_category_id_menu_sport).performClick();
		assertJumpedTo("Sport Plus");
		ListView alphabetical = activity.findViewById(R.id.list);
		// Row 1 is Auchan. Its category icon jumps to its own category, restauracje, whose first
		// shop is Auchan itself.
		alphabetical.getChildAt(1).findViewById(R.id.shop_list_category_image).performClick();
		assertJumpedTo("Auchan");
	}

	@Test
	public void clearedListFindsNoShop() {
		// The adapter is built straight from the stored shop JSON, apart from the activity's own
		// lists.
		CShopListAdapter adapter = new CShopListAdapter(activity,
				new Gson().fromJson(Global.getJsonEntity("shop", activity), Shop.class));
		// Lookup by name ignores case here: "auchan" finds Auchan.
		assertEquals("Auchan", adapter.getShop("auchan").getName());
		// After clearlistview, even the exact name finds nothing.
		adapter.clearlistview();
		assertNull(adapter.getShop("Auchan"));
	}
}
