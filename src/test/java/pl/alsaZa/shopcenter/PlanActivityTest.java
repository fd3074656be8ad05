/*
 * Robolectric tests for the mall plan screen: level switching, the sliding three-page menu, and
 * category and point overlays drawn in the background onto the plan bitmap. They also cover tap
 * hit testing on shop polygons with tooltips, and the shop and point extras that open the plan
 * focused on one item. Each test writes sample data through sync(); open() then builds the
 * activity and drains the main looper, and clicks that redraw go through redraw(), which waits for
 * the map's drawable to be replaced. Taps are synthetic down and up events mapped from plan
 * coordinates to view coordinates through the image matrix, with the looper advanced past the
 * double-tap timeout so a single tap registers. Only the tests that read pixels ask for native
 * graphics mode.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.alsaZa.shopcenter.entity.Category;
import pl.alsaZa.shopcenter.entity.Point;
import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.layout.Polygon;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {
	/**
	 * Set by open() and replaced on every call, so after a second open() the helpers act on the
	 * new activity.
	 */
	private PlanActivity plan;
	private PhotoView photo;
	/**
	 * Kept so a test can recreate the activity as a configuration change would.
	 */
	private ActivityController<PlanActivity> controller;

	/** Stores the sample data as the start-up sync leaves it and returns the home screen's intent. */
	private static Intent sync() throws Exception {
		// Only the toolbar test uses the returned home-screen intent; the others call this just
		// for the stored data.
		TestSupport.storeSampleData(RuntimeEnvironment.getApplication());
		return new Intent(RuntimeEnvironment.getApplication(), MainWindow.class);
	}

	private void open(Intent intent) {
		controller = Robolectric.buildActivity(PlanActivity.class, intent).setup();
		plan = controller.get();
		photo = (PhotoView) plan.findViewById(R.id.map);
		// Drains queued main-thread work such as the first image load and layout, so checks after
		// open() see a settled screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and waits until the plan shows another image (ThreadTest's or the level's). */
	private Bitmap redraw(View click) throws Exception {
		// Compared by reference: any newly installed drawable ends the wait even if its pixels
		// match the old one. The cast below expects the new drawable to be a BitmapDrawable.
		final Drawable before = photo.getDrawable();
		click.performClick();
		TestSupport.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return photo.getDrawable() != before;
			}
		});
		return ((BitmapDrawable) photo.getDrawable()).getBitmap();
	}

	/** The shown image's bounds in the view. */
	private RectF shown() {
		// Maps the drawable's intrinsic rectangle through the image matrix, giving where the
		// fitted, scaled image sits in the view, including any empty margin around it.
		RectF r = new RectF(0, 0, photo.getDrawable().getIntrinsicWidth(), photo.getDrawable().getIntrinsicHeight());
		photo.getImageMatrix().mapRect(r);
		return r;
	}

	/** Taps the view at a point of the plan (3000 x 1028 on level 0). */
	private void tapPlan(float x, float y) {
		RectF r = shown();
		// Scales linearly: x 1600 on the 3000-wide plan lands at left + 0.533 of the shown width.
		// The 1028 divisor is level 0's height, so taps assume level 0 is shown.
		tap(photo, r.left + x / 3000 * r.width(), r.top + y / 1028 * r.height());
	}

	private static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle(500);
	}

	/** PhotoView confirms a tap only after the double-tap timeout; the menu slides for 500 ms. */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same instant, and the trailing 0 is the meta state.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The first row of map point cells, on the menu's third page. */
	private ViewGroup pointRow() {
		((ViewPager) plan.findViewById(R.id.plan_menu_pager)).setCurrentItem(2);
		// Lets the page change and the menu slide settle before the point table is read.
		idle(500);
		return (ViewGroup) ((ViewGroup) plan.findViewById(R.id.plan_category_point_on_map)).getChildAt(0);
	}

	private ViewGroup tips() {
		return (ViewGroup) plan.findViewById(R.id.activity_main_tooltipframelayout);
	}

	private String tipText() {
		// Null when no tooltip is shown; otherwise the name text of the first tooltip.
		return tips().getChildCount() == 0 ? null
				: ((TextView) tips().getChildAt(0).findViewById(R.id.plan_tooltip_name)).getText().toString();
	}

	private boolean black(int labelId) {
		return ((TextView) plan.findViewById(labelId)).getCurrentTextColor() == Color.BLACK;
	}

	private boolean checked(int cellId) {
		return ((Checkable) ((ViewGroup) plan.findViewById(cellId)).getChildAt(0)).isChecked();
	}

	private int color(String category) {
		// The category colour comes back as a string such as "#ffffff" and is parsed to the int
		// that Bitmap.getPixel returns.
		return Color.parseColor(Category.getColorByName(category, plan));
	}

	private static String stored(String key) {
		return Global.getJsonEntity(key, RuntimeEnvironment.getApplication());
	}

	@Test
	public void toolbarOpensLevelZeroAndLevelControlsSwitchWithinZeroToOneClearingSelections() throws Exception {
		MainWindow main = Robolectric.buildActivity(MainWindow.class, sync()).setup().get();
		HorizontalListView bar = (HorizontalListView) main.findViewById(R.id.toolbar);
		// Toolbar position 1 starts the plan; its intent is taken from the home screen and built
		// into the plan activity.
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		open(shadowOf(main).getNextStartedActivity());
		// The level 0 image is 1028 pixels tall and the level 1 image 1078, so the height tells
		// which level is shown.
		assertEquals(1028, photo.getDrawable().getIntrinsicHeight());
		assertTrue(black(R.id.plan_lvl_0));
		assertFalse(black(R.id.plan_lvl_1));

		redraw(plan.findViewById(R.id.plan_category_id_menu_food));
		assertTrue(checked(R.id.plan_category_id_menu_food));
		// Two ups from level 0 still end on level 1, so the level stays within 0 to 1; the change
		// of level also clears the checked food cell.
		plan.findViewById(R.id.plan_lvl_up).performClick();
		plan.findViewById(R.id.plan_lvl_up).performClick();
		assertEquals(1078, photo.getDrawable().getIntrinsicHeight());
		assertTrue(black(R.id.plan_lvl_1));
		assertFalse(black(R.id.plan_lvl_0));
		assertFalse(checked(R.id.plan_category_id_menu_food));
		plan.findViewById(R.id.plan_lvl_down).performClick();
		plan.findViewById(R.id.plan_lvl_down).performClick();
		assertTrue(black(R.id.plan_lvl_0));
		// Clicking the level 1 label switches directly, without the arrows.
		plan.findViewById(R.id.plan_lvl_1).performClick();
		assertEquals(1078, photo.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void menuPagesHoldCategoriesThenPointsAndSlideOnTapAndDrag() throws Exception {
		sync();
		open(new Intent());
		assertEquals(3, ((ViewPager) plan.findViewById(R.id.plan_menu_pager)).getAdapter().getCount());
		ViewGroup row = pointRow();
		// The point table has two rows even with only three sample points, and the right slider
		// arrow is hidden on the last page.
		assertEquals(2, ((ViewGroup) row.getParent()).getChildCount());
		assertEquals(View.INVISIBLE, plan.findViewById(R.id.plan_category_menu_slider_right).getVisibility());
		String[] names = { "Bankomat", "Toalety", "Plac zabaw" };
		for (int i = 0; i < names.length; i++) {
			ViewGroup cell = (ViewGroup) row.getChildAt(i);
			assertNotNull(((android.widget.ImageView) cell.getChildAt(0)).getDrawable());
			assertEquals(names[i], ((TextView) cell.getChildAt(1)).getText().toString());
		}

		View menu = plan.findViewById(R.id.plan_brought_menu);
		// Both heights are read while the menu is open; closed is the plan_brought_by view's
		// height, which the menu shrinks to.
		int open = menu.getHeight();
		int closed = plan.findViewById(R.id.plan_brought_by).getHeight();
		tap(menu, 10, 10);
		idle(500);
		assertEquals(closed, menu.getHeight());
		// An upward drag of 100 pixels opens the menu again; the longer idle covers the 500 ms
		// slide.
		touch(menu, MotionEvent.ACTION_DOWN, 10, 300);
		touch(menu, MotionEvent.ACTION_MOVE, 10, 200);
		touch(menu, MotionEvent.ACTION_UP, 10, 200);
		idle(1000);
		assertEquals(open, menu.getHeight());

		// a configuration change recreates the plan with its menu pages
		plan = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((ViewPager) plan.findViewById(R.id.plan_menu_pager)).getAdapter().getCount());
	}

	@Test
	public void tenPointsFillBothRowsOfTheirPage() throws Exception {
		sync();
		JsonObject json = new Gson().fromJson(stored("point_on_map"), JsonObject.class);
		JsonArray points = json.getAsJsonArray("point");
		// Pads the points to ten with copies of the first, each numbered by array size plus one,
		// so the ids stay distinct: 4 through 10 after the three sample points.
		while (points.size() < 10) {
			JsonObject copy = points.get(0).getAsJsonObject().deepCopy();
			copy.addProperty("id", points.size() + 1);
			points.add(copy);
		}
		Global.saveJsonEntity("point_on_map", json.toString(), RuntimeEnvironment.getApplication());
		open(new Intent());
		ViewGroup table = (ViewGroup) pointRow().getParent();
		assertEquals(2, table.getChildCount());
		// Ten points split into two rows, with five cells in the second.
		assertEquals(5, ((ViewGroup) table.getChildAt(1)).getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void categoryCellFillsItsShopsOnTheLevelAndAllTogglesEveryCategory() throws Exception {
		sync();
		open(new Intent());
		View food = plan.findViewById(R.id.plan_category_id_menu_food);
		// Before the click the icon's background has no current state drawable, so nothing is
		// highlighted.
		assertNull(((ViewGroup) food).getChildAt(0).getBackground().getCurrent());
		Bitmap drawn = redraw(food);
		// the checked icon is highlighted
		assertNotNull(((ViewGroup) food).getChildAt(0).getBackground().getCurrent());
		// The pixel at (350, 300) lies inside a restaurant shop and takes its colour, while (1900,
		// 350), inside the trapezoid "moda" shop checked at the end of the file, stays unfilled.
		assertEquals(color("restauracje"), drawn.getPixel(350, 300));
		assertNotEquals(color("moda"), drawn.getPixel(1900, 350));

		// The first click on all checks every category cell and fills every shop; the second
		// unchecks them and clears the fill.
		drawn = redraw(plan.findViewById(R.id.plan_category_id_menu_all));
		assertEquals(color("kawiarnie"), drawn.getPixel(950, 300));
		assertEquals(color("moda"), drawn.getPixel(1900, 350));
		for (int id : Category.getViewIdPlan())
			assertTrue(checked(id));
		drawn = redraw(plan.findViewById(R.id.plan_category_id_menu_all));
		assertNotEquals(color("restauracje"), drawn.getPixel(350, 300));
		assertFalse(checked(R.id.plan_category_id_menu_food));
	}

	@Test
	public void allDuringARunningDrawCancelsItAndClearsTheMap() throws Exception {
		// Background draws queue on this executor and run only on runAll(), so the all click lands
		// while the food draw is still pending.
		PausedExecutorService draws = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(draws);
		sync();
		open(new Intent());
		plan.findViewById(R.id.plan_category_id_menu_food).performClick();
		plan.findViewById(R.id.plan_category_id_menu_all).performClick();
		// Running the queued draw after it was cancelled installs nothing: the plan stays the
		// level 0 resource and no toast appears.
		draws.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(checked(R.id.plan_category_id_menu_food));
		assertEquals(R.drawable.shopcenter_plan_lvl0, shadowOf(photo.getDrawable()).getCreatedFromResId());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** ThreadTest draws only the shown level's shops, scaled to that level's image. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void levelOneDrawsItsOwnShopsAtItsScaleAndToastsWithoutAny() throws Exception {
		sync();
		open(new Intent());
		// On level 1 the sample data has no food shop, so the draw raises the toast and the bitmap
		// has level 1's height without the restaurant colour.
		plan.findViewById(R.id.plan_lvl_1).performClick();
		Bitmap drawn = redraw(plan.findViewById(R.id.plan_category_id_menu_food));
		assertEquals("Brak kategori na danym poziomie", ShadowToast.getTextOfLatestToast());
		assertEquals(1078, drawn.getHeight());
		assertNotEquals(color("restauracje"), drawn.getPixel(350, 300));

		drawn = redraw(plan.findViewById(R.id.plan_category_id_menu_sport));
		// the diamond's top and bottom tips: (1400,290) and (1400,790) on a 3000 x 1078 plan
		assertEquals(color("sport"), drawn.getPixel(1400, 300));
		assertEquals(color("sport"), drawn.getPixel(1400, 780));
		assertNotEquals(color("sport"), drawn.getPixel(1300, 300));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pointCellTogglesItsIconAtItsCoordinatesOnTheLevel() throws Exception {
		sync();
		open(new Intent());
		// Read from the undrawn level 0 image at the toilets point, for comparison after each
		// toggle.
		int plain = ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(2604, 304);
		ViewGroup toilets = (ViewGroup) pointRow().getChildAt(1);
		Bitmap drawn = redraw(toilets);
		assertTrue(((Checkable) toilets.getChildAt(0)).isChecked());
		// The icon covers (2604, 304) but not 100 pixels below it, and a second click restores the
		// original pixel.
		assertNotEquals(plain, drawn.getPixel(2604, 304));
		assertEquals(plain, drawn.getPixel(2604, 404));
		drawn = redraw(toilets);
		assertFalse(((Checkable) toilets.getChildAt(0)).isChecked());
		assertEquals(plain, drawn.getPixel(2604, 304));
	}

	@Test
	public void tapInShopShowsItsTooltipOpeningTheShopAndAuchanShowsItsPlan() throws Exception {
		sync();
		open(new Intent());
		// inside Moda Polska near its slanted left edge, then outside its slanted right edge
		tapPlan(1600, 500);
		assertEquals("Moda Polska", tipText());
		tapPlan(2250, 200);
		assertNull(tipText());

		// This shop has its own plan image, so tapping it swaps that image in instead of showing a
		// tooltip.
		tapPlan(350, 300);
		assertNull(tipText());
		assertEquals(R.drawable.auchman_plan, shadowOf(photo.getDrawable()).getCreatedFromResId());
		tap(photo, 5, 5); // beside the image
		assertNotEquals(R.drawable.auchman_plan, shadowOf(photo.getDrawable()).getCreatedFromResId());
		tapPlan(350, 300);
		// Back while a shop's own plan is shown returns to the level plan rather than finishing
		// the activity.
		plan.onBackPressed();
		assertFalse(plan.isFinishing());
		assertNotEquals(R.drawable.auchman_plan, shadowOf(photo.getDrawable()).getCreatedFromResId());
		Drawable level = photo.getDrawable();
		tap(photo, 5, 5); // beside the level plan: back left the Auchan plan already
		assertSame(level, photo.getDrawable());

		tapPlan(1600, 500);
		// Clicking the tooltip opens shop detail, passing the tapped shop serialized as JSON in
		// the "shop" extra.
		tips().getChildAt(0).performClick();
		Intent detail = shadowOf(plan).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("id", 0));
		assertEquals(3, new Gson().fromJson(detail.getStringExtra("shop"), Shop.ShopEntity.class).getId());
		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, detail).setup().get();
		shop.onBackPressed();
		// Back from shop detail starts the plan again instead of only finishing.
		assertEquals(PlanActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shopExtraDrawsItsOutlineWithTooltipAtCentreAndPointExtraItsIcon() throws Exception {
		sync();
		Gson gson = new Gson();
		// Shop 5 and point 1 are taken from the stored data and serialized as the extras the plan
		// reads.
		Shop.ShopEntity sport = gson.fromJson(stored("shop"), Shop.class).getShop(5L);
		String point = gson.toJson(gson.fromJson(stored("point_on_map"), Point.class).getPoint(1L));

		open(new Intent().putExtra("shop", gson.toJson(sport)));
		// The focused draw runs in the background, so the test waits for the tooltip to appear.
		TestSupport.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tipText() != null;
			}
		});
		assertEquals("Sport Plus", tipText());
		assertTrue(black(R.id.plan_lvl_1));
		assertFalse(black(R.id.plan_lvl_0));
		assertEquals(color("sport"), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1400, 540));
		RectF r = shown();
		View tip = tips().getChildAt(0);
		// The tooltip's horizontal centre and its top sit on the shop's centre of mass, both
		// within 2 pixels. On the diamond that centre is (1400, 540), 540 being the midpoint of
		// the tips at 290 and 790.
		assertEquals(r.left + 1400f / 3000 * r.width(), tip.getLeft() + tip.getWidth() / 2f, 2);
		assertEquals(r.top + 540f / 1078 * r.height(), tip.getTop(), 2);

		// A fresh activity with a point extra opens level 0 with the point's icon drawn at its
		// coordinates.
		open(new Intent().putExtra("point", point));
		TestSupport.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return photo.getDrawable() != null;
			}
		});
		assertTrue(black(R.id.plan_lvl_0));
		assertFalse(black(R.id.plan_lvl_1));
		assertEquals(Color.parseColor("#1565c0"), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1204, 704));
		// the point's cell starts checked, and its first tap unchecks it
		ViewGroup atm = (ViewGroup) pointRow().getChildAt(0);
		assertTrue(((Checkable) atm.getChildAt(0)).isChecked());
		redraw(atm);
		assertFalse(((Checkable) atm.getChildAt(0)).isChecked());
	}

	@Test
	public void polygonContainsAcrossSlantedEdgesAndFindsTheCentreOfMass() {
		// The x list comes first, then the y list, giving vertices (100,0), (200,100), (100,200)
		// and (0,100). (130,40) is inside because the edge y = x - 100 is at 30 there. (150,20)
		// lies outside that edge at 50, and (40,170) lies outside y = x + 100, which is at 140.
		Polygon diamond = new Polygon("100,200,100,0", "0,100,200,100");
		assertTrue(diamond.contains(100, 100));
		assertTrue(diamond.contains(130, 40));
		assertFalse(diamond.contains(150, 20));
		assertFalse(diamond.contains(40, 170));
		assertEquals(new android.graphics.Point(100, 100), diamond.polygonCenterOfMass());
		// The same diamond with its vertices in another order has the same centre. The trapezoid
		// after it is 400 wide at the top and 800 at the bottom over 400 rows, so it centres at x
		// 1900 by symmetry and at y 150 + 400 × (400 + 2 × 800) / (3 × 1200) ≈ 372.
		assertEquals(new android.graphics.Point(100, 100), new Polygon("0,100,200,100", "100,200,100,0").polygonCenterOfMass());
		// Moda Polska's trapezoid: wider at the bottom, so the centre lies below the middle
		assertEquals(new android.graphics.Point(1900, 372),
				new Polygon("1700,2100,2300,1500", "150,150,550,550").polygonCenterOfMass());
	}

	@Test
	public void everyPlanCategoryCellHasItsOwnNameColourAndIcon() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		java.util.Set<String> colours = new java.util.HashSet<String>();
		for (int id : Category.getViewIdPlan()) {
			String name = Category.getNameByViewIdPlan(id, ctx);
			// The upper-cased name yields the same colour, so getColorByName ignores case.
			// HashSet.add returns false on a duplicate, so every cell must have its own colour.
			assertEquals(Category.getColorByResId(id, ctx), Category.getColorByName(name.toUpperCase(), ctx));
			assertTrue(colours.add(Category.getColorByResId(id, ctx)));
			assertNotEquals(-1, Category.getResId(name, ctx));
		}
		assertEquals("restauracje", Category.getNameByViewIdPlan(R.id.plan_category_id_menu_food, ctx));
		// An unknown name falls back to white for the colour and to -1 for the icon.
		assertEquals("#ffffff", Category.getColorByName("nieznana", ctx));
		assertEquals(-1, Category.getResId("nieznana", ctx));
	}
}
