/*
 * Drives the shopping list and the product form together under Robolectric, where results are not
 * routed between activities on their own. started builds the activity that another one asked for
 * and records its request intent in requests. handBack later replays that intent with the finished
 * activity's result code and data, so every started activity must be paired with a handBack. Other
 * tests cover the form's spinners, favourites and validation balloons, the camera flow that saves
 * a PNG, and ProductListAdapter's rule that incomplete products stay above completed ones. Stored
 * lists are read back from the app's JSON store under the keys product and productLike.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import pl.alsaZa.shopcenter.entity.ProductEntity;
import pl.alsaZa.shopcenter.entity.ProductList;
import pl.alsaZa.shopcenter.layout.ProductListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {
	private final Gson gson = new Gson();
	/**
	 * Maps each activity built by started to the intent that launched it, so handBack can pass the
	 * matching request to receiveResult.
	 */
	private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

	@Before
	public void storeSyncedShops() throws Exception {
		// as on a device: a missing file decodes to null, not to a made-up bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Saves the sample shop JSON directly, so the form's shop spinner has shops without a
		// sync. The test formWithoutSavedShops removes it again.
		Global.saveJsonEntity("shop", new String(Files.readAllBytes(Paths.get("stubs/data/json/shop.json")), "UTF-8"),
				RuntimeEnvironment.getApplication());
	}

	/** Starts the activity that `from` asked for a result, checking its type. */
	private <T extends Activity> T started(Activity from, Class<T> type) {
		// Takes the next for-result start that from made and checks its target. The activity is
		// then built from that same intent, so the extras reach it.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(type, intent).setup().get();
		requests.put(next, intent);
		return next;
	}

	/** Hands the finished activity's result back to the one that started it. */
	private void handBack(Activity done, Activity to) {
		// Only a finished activity has a result; this assertion catches a press that left the form
		// open.
		assertTrue(done.isFinishing());
		// Idling afterwards lets work that onActivityResult posts to the main looper finish before
		// the next assertion.
		shadowOf(to).receiveResult(requests.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(Activity form, int button, Activity list) {
		click(form, button);
		handBack(form, list);
	}

	/** A field's text, a spinner's selected item. */
	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// A spinner gives its selected item's toString, and any other view is read as a TextView.
		return v instanceof Spinner ? ((Spinner) v).getSelectedItem().toString() : ((TextView) v).getText().toString();
	}

	/** The form's name, value, unit and shop. */
	private static String fields(Activity a) {
		return text(a, R.id.product_add_name) + " " + text(a, R.id.product_unit_value_int) + " "
				+ text(a, R.id.product_add_unit_string) + " " + text(a, R.id.product_new_spinner_shop);
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static Bitmap bitmap(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	private List<ProductEntity> stored(String key) {
		return gson.fromJson(Global.getJsonEntity(key, RuntimeEnvironment.getApplication()), ProductList.class).getProducts();
	}

	/** The shown rows' names in order, "+" after a completed one. */
	private static String rows(Activity a) {
		// Idles first so that pending list updates are laid out. Only laid-out children are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((ListView) a.findViewById(R.id.shopping_list_list)).getChildCount(); i++)
			s.append(i == 0 ? "" : ",").append(((TextView) row(a, i, R.id.product_list_product_name)).getText())
					.append(((Checkable) row(a, i, R.id.shopping_list_complete_row)).isChecked() ? "+" : "");
		return s.toString();
	}

	private static View row(Activity a, int i, int id) {
		return ((ListView) a.findViewById(R.id.shopping_list_list)).getChildAt(i).findViewById(id);
	}

	/**
	 * Opens the form from the list's add button and fills in the name, the shop position (0 is
	 * "Nie wybrano sklepu") and the bought checkbox. Accepting or cancelling is left to the
	 * caller.
	 */
	private AddProductActivity add(ShoppingListActivity list, String name, int shop, boolean bought) {
		click(list, R.id.product_add_new);
		AddProductActivity form = started(list, AddProductActivity.class);
		type(form, R.id.product_add_name, name);
		((Spinner) form.findViewById(R.id.product_new_spinner_shop)).setSelection(shop);
		((CompoundButton) form.findViewById(R.id.enabled)).setChecked(bought);
		return form;
	}

	@Test
	public void shoppingListAddsEditsCompletesLikesRemovesAndKeepsProducts() {
		ActivityController<ShoppingListActivity> controller = Robolectric.buildActivity(ShoppingListActivity.class).setup();
		ShoppingListActivity list = controller.get();
		assertEquals("", rows(list));
		// Shop position 1 is "Auchan, Poziom 0", in the spinner order checked in the next test.
		AddProductActivity form = add(list, "Mleko", 1, true);
		press(form, R.id.product_accept, list);
		form = add(list, "Chleb", 2, false);
		press(form, R.id.product_accept, list);
		form = add(list, "Ser", 0, false);
		press(form, R.id.product_accept, list);
		// The completed Mleko sinks below the two open products, which keep the order they were
		// added in.
		assertEquals("Chleb,Ser,Mleko+", rows(list));
		// Value 1 and unit kg are the form's untouched defaults.
		assertEquals("Auchan, Poziom 0 1 kg", ((TextView) row(list, 2, R.id.product_list_shop_info)).getText() + " "
				+ ((TextView) row(list, 2, R.id.product_list_unit)).getText());
		// A product without a photo shows the noimage drawable in its row.
		assertEquals(R.drawable.noimage,
				shadowOf(((ImageView) row(list, 2, R.id.product_list_logo)).getDrawable()).getCreatedFromResId());

		// The options button opens the form to edit this product. Unchecking it moves the product
		// back among the open ones, here after Ser.
		row(list, 2, R.id.shoping_list_options).performClick();
		form = started(list, AddProductActivity.class);
		type(form, R.id.product_add_name, "Mleko 2%");
		((CompoundButton) form.findViewById(R.id.enabled)).setChecked(false);
		press(form, R.id.product_accept, list);
		assertEquals("Chleb,Ser,Mleko 2%", rows(list));
		// a cancel that hands the edited product back removes it
		row(list, 1, R.id.shoping_list_options).performClick();
		form = started(list, AddProductActivity.class);
		press(form, R.id.product_cancel, list);
		assertEquals("Chleb,Mleko 2%", rows(list));

		// The like button toggles: the first click stores the product under productLike, and the
		// second removes it.
		row(list, 1, R.id.product_list_like_button).performClick();
		assertEquals("Mleko 2%", stored("productLike").get(0).getProductName());
		row(list, 1, R.id.product_list_like_button).performClick();
		assertEquals(0, stored("productLike").size());
		// Completing row 0, Chleb, moves it to the end with a "+" mark.
		row(list, 0, R.id.shopping_list_complete_row).performClick();
		assertEquals("Mleko 2%,Chleb+", rows(list));

		// A new activity after destroy shows the same rows with the same completed state, so the
		// list is saved and reloaded.
		controller.pause().stop().destroy();
		list = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		assertEquals("Mleko 2%,Chleb+", rows(list));
		// Remove-all clears both the shown rows and the stored product list.
		click(list, R.id.product_all_remove);
		assertEquals("", rows(list));
		assertEquals(0, stored("product").size());
	}

	@Test
	public void productFormListsShopsAndUnitsCountsOffersFavouritesAndReturnsTheProduct() {
		AddProductActivity form = Robolectric.buildActivity(AddProductActivity.class).setup().get();
		StringBuilder items = new StringBuilder();
		// Collects the items of both spinners into one string: shops first, then units.
		for (int id : new int[] { R.id.product_new_spinner_shop, R.id.product_add_unit_string }) {
			Spinner spinner = (Spinner) form.findViewById(id);
			for (int i = 0; i < spinner.getCount(); i++)
				items.append(spinner.getItemAtPosition(i)).append('|');
		}
		// Shop entries read "name, Poziom level" after a leading no-shop entry. The units are kg,
		// l, m and cm.
		assertEquals("Nie wybrano sklepu|Auchan, Poziom 0|Kawiarnia Pod Arkadami, Poziom 0|Księgarnia Słowo, Poziom 1|"
				+ "Moda Polska, Poziom 0|Obuwie Krok, Poziom 1|Sport Plus, Poziom 1|kg|l|m|cm|", items.toString());
		// With no saved favourites, the like image only shows a toast.
		click(form, R.id.product_add_like_image);
		assertEquals("Niestety nie posiadasz ulubionych produktów", ShadowToast.getTextOfLatestToast());

		// The value starts at 1, and +1, +1, -1 leaves 2.
		click(form, R.id.product_plus_unit);
		click(form, R.id.product_plus_unit);
		click(form, R.id.product_minus_unit);
		// From kg, three steps reach cm and the fourth stays there, because the unit does not go
		// past the last entry. One step back then gives m.
		for (int i = 0; i < 4; i++)
			click(form, R.id.product_plus_spinner);
		assertEquals("cm", text(form, R.id.product_add_unit_string));
		click(form, R.id.product_minus_spinner);
		type(form, R.id.product_add_name, "Jabłka");
		((Spinner) form.findViewById(R.id.product_new_spinner_shop)).setSelection(4);
		// Shop position 4 is "Moda Polska, Poziom 0".
		click(form, R.id.product_accept);
		// Accept returns RESULT_OK with the product as JSON in the "result" extra. Complete is
		// false because the checkbox was never touched.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		ProductEntity p = gson.fromJson(shadowOf(form).getResultIntent().getStringExtra("result"), ProductEntity.class);
		assertEquals("Jabłka|Moda Polska, Poziom 0|2|m|false",
				p.getProductName() + "|" + p.getShopName() + "|" + p.getValueUnit() + "|" + p.getUnitChoice() + "|" + p.getComplete());

		// A saved favourites list makes a freshly built form's like image open a chooser dialog
		// instead of the toast.
		ProductList liked = new ProductList();
		liked.getProducts().add(p);
		Global.saveJsonEntity("productLike", gson.toJson(liked), form);
		form = Robolectric.buildActivity(AddProductActivity.class).setup().get();
		click(form, R.id.product_add_like_image);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lista ulubionych", shadowOf(dialog).getTitle().toString());
		// Choosing the item closes the dialog and copies the name, value, unit and shop into the
		// form.
		shadowOf(dialog).clickOnItem(0);
		assertFalse(dialog.isShowing());
		assertEquals("Jabłka 2 m Moda Polska, Poziom 0", fields(form));
	}

	/**
	 * Each balloon is a ViewGroup whose first child is its message TextView.
	 */
	private static String balloons(ViewGroup tips) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < tips.getChildCount(); i++)
			s.append(i == 0 ? "" : "|").append(((TextView) ((ViewGroup) tips.getChildAt(i)).getChildAt(0)).getText());
		return s.toString();
	}

	@Test
	public void wrongFieldsGetRedBalloonsAndKeepTheForm() {
		AddProductActivity form = Robolectric.buildActivity(AddProductActivity.class).setup().get();
		ViewGroup tips = (ViewGroup) form.findViewById(R.id.add_product_tooltipframelayout);
		// Two minus presses take the value from 1 to -1, so the positive-value check fails
		// alongside the empty name.
		click(form, R.id.product_minus_unit);
		click(form, R.id.product_minus_unit);
		click(form, R.id.product_accept);
		// Both errors show at once, in field order, and the form stays open.
		assertEquals("Nie wprowadzono nazwy produktu|Wprowadź wartośc dodatnią", balloons(tips));
		assertFalse(form.isFinishing());
		// The balloon background is a GradientDrawable whose colour is checked as 0xffff4444.
		assertEquals(0xffff4444, ((GradientDrawable) tips.getChildAt(0).getBackground()).getColor().getDefaultColor());
		// each balloon sits by its own field: the name's above the value's
		assertTrue(((ViewGroup.MarginLayoutParams) tips.getChildAt(0).getLayoutParams()).topMargin
				< ((ViewGroup.MarginLayoutParams) tips.getChildAt(1).getLayoutParams()).topMargin);
		// Tapping a balloon removes only that balloon.
		tips.getChildAt(0).performClick();
		assertEquals("Wprowadź wartośc dodatnią", balloons(tips));
		// Pressing a unit spinner button clears every remaining balloon.
		click(form, R.id.product_plus_spinner);
		assertEquals("", balloons(tips));

		type(form, R.id.product_add_name, "Ser");
		// 2147483648 is one more than Integer.MAX_VALUE. It can't be read as an int and gets its
		// own message.
		type(form, R.id.product_unit_value_int, "2147483648");
		// Cancel runs the checks too: with the oversized value the form stays open.
		click(form, R.id.product_cancel);
		assertEquals("Zbyt duża liczba", balloons(tips));
		assertFalse(form.isFinishing());
		type(form, R.id.product_unit_value_int, "0");
		// With name Ser and value 0, cancel goes through and finishes with RESULT_CANCELED.
		click(form, R.id.product_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
	}

	@Test
	public void formWithoutSavedShopsOpensAndAnEmptyOrTooLargeValueCountsFromZero() {
		// Removing the shop JSON from the "entity" preferences leaves only the no-shop entry, and
		// the form must still open.
		RuntimeEnvironment.getApplication().getSharedPreferences("entity", 0).edit().remove("shop").commit();
		AddProductActivity form = Robolectric.buildActivity(AddProductActivity.class).setup().get();
		assertEquals(1, ((Spinner) form.findViewById(R.id.product_new_spinner_shop)).getCount());
		// Empty text counts as 0, so plus gives 1.
		type(form, R.id.product_unit_value_int, "");
		click(form, R.id.product_plus_unit);
		assertEquals("1", text(form, R.id.product_unit_value_int));
		// A value too large for an int also counts as 0, so minus gives -1.
		type(form, R.id.product_unit_value_int, "2147483648");
		click(form, R.id.product_minus_unit);
		assertEquals("-1", text(form, R.id.product_unit_value_int));
	}

	@Test
	public void photoFromTheCameraShowsInTheFormIsSavedAndShowsInTheRowAndOnEdit() throws Exception {
		ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		AddProductActivity form = add(list, "Ser", 0, false);
		// First a cancelled capture, which leaves the unchanged logo (checked as 128 wide). Then
		// an accepted one, whose 20x10 bitmap replaces it.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			click(form, R.id.product_new_take_photo);
			CameraActivity camera = started(form, CameraActivity.class);
			// CameraActivity in turn asks for ACTION_IMAGE_CAPTURE. The test answers that request
			// itself with a bitmap in the "data" extra.
			Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			shadowOf(camera).receiveResult(capture, result,
					new Intent().putExtra("data", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
			handBack(camera, form);
			assertEquals(result == Activity.RESULT_OK ? 20 : 128, bitmap(form.findViewById(R.id.product_new_logo)).getWidth());
		}
		press(form, R.id.product_accept, list);
		// On accept, the photo is written as a file named after the product id under
		// ch_bronowice/camera in the app path.
		byte[] png = Files.readAllBytes(Paths.get(Global.getPath(list), "ch_bronowice/camera", stored("product").get(0).getId().toString()));
		// Bytes 1 to 3 of the PNG file signature read "PNG".
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
		final View logo = row(list, 0, R.id.product_list_logo);
		// The row loads the photo in the background, so the test waits, with the looper running,
		// until the 20-wide bitmap shows.
		TestSupport.until(() -> bitmap(logo).getWidth() == 20);

		row(list, 0, R.id.shoping_list_options).performClick();
		form = started(list, AddProductActivity.class);
		Bitmap photo = bitmap(form.findViewById(R.id.product_new_logo));
		// Editing reloads the saved product with its 20x10 photo. "Nie wybrano sklepu" appears
		// because shop position 0 was chosen.
		assertEquals("Ser 1 kg Nie wybrano sklepu false 20x10", fields(form) + " "
				+ ((Checkable) form.findViewById(R.id.enabled)).isChecked() + " " + photo.getWidth() + "x" + photo.getHeight());
	}

	private static ProductEntity product(String name, boolean complete) {
		ProductEntity p = new ProductEntity();
		p.setProductName(name);
		p.setComplete(complete);
		return p;
	}

	private static String names(List<ProductEntity> items) {
		StringBuilder s = new StringBuilder();
		for (ProductEntity p : items)
			s.append(s.length() == 0 ? "" : ",").append(p.getProductName()).append(p.getComplete() ? "+" : "");
		return s.toString();
	}

	@Test
	public void adapterKeepsIncompleteProductsBeforeCompletedOnAddEditAndComplete() {
		ShoppingListActivity host = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		List<ProductEntity> items = new ArrayList<ProductEntity>();
		ProductListAdapter adapter = new ProductListAdapter(host, items);
		// findLast gives the index of the last incomplete product. It gives -1 for an empty list
		// and when every product is completed.
		assertEquals(-1, adapter.findLast());
		// An incomplete product is inserted after the last incomplete one, and a completed one
		// goes at the end. So A+ comes first, then B before it, C after B, and D+ last.
		adapter.add(product("A", true));
		assertEquals(-1, adapter.findLast());
		adapter.add(product("B", false));
		adapter.add(product("C", false));
		adapter.add(product("D", true));
		assertEquals("B,C,A+,D+", names(items));
		assertEquals(1, adapter.findLast());

		// Edits get copies made by a JSON round trip rather than the list's own objects, so edit
		// cannot rely on matching them by reference.
		ProductEntity b = gson.fromJson(gson.toJson(items.get(0)), ProductEntity.class);
		b.setComplete(true);
		// Completing B moves it to the end, giving C,A+,D+,B+. Reopening A puts it after the last
		// incomplete product, C. Editing X, which is not in the list, changes nothing.
		adapter.edit(b);
		ProductEntity a = gson.fromJson(gson.toJson(items.get(1)), ProductEntity.class);
		a.setComplete(false);
		adapter.edit(a);
		adapter.edit(product("X", false));
		assertEquals("C,A,D+,B+", names(items));

		// The row's complete control toggles through the adapter: C becomes completed and moves to
		// the end.
		adapter.getView(0, null, new FrameLayout(host)).findViewById(R.id.shopping_list_complete_row).performClick();
		assertEquals("A,D+,B+,C+", names(items));
		// The completed C at index 3 is reopened and placed after A, the last incomplete product.
		adapter.getView(3, null, new FrameLayout(host)).findViewById(R.id.shopping_list_complete_row).performClick();
		assertEquals("A,C,D+,B+", names(items));
		// Clearing the tail of the backing list directly shows that findLast reads the very list
		// it was given: A,C gives 1.
		items.subList(2, 4).clear();
		assertEquals(1, adapter.findLast());
	}
}
