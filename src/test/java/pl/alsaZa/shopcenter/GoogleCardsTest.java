/*
 * Tests the three card lists under Robolectric: discounts, events, and culture news from an RSS
 * feed. The discount and event tests start from the stored sample data and reach the lists from
 * the toolbar, from a shop's page or from bare extras. The culture tests fetch a feed from the
 * stub MallServer, or hold the download back with a paused executor and let it fail with no server
 * running. The helpers open an activity and idle the main looper, wait for the list and its
 * images, read the current popup and dispatch finger moves. The server field and the image loader
 * singleton are torn down after every test, because both outlive a single activity.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mcsoxford.rss.RSSItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pl.alsaZa.shopcenter.entity.Shop;
import stubs.server.MallServer;

/** The discount, event and culture news cards (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class GoogleCardsTest {
	/**
	 * This is set only by the culture tests that serve a feed; otherwise it stays null, which
	 * tearDown checks.
	 */
	private MallServer server;

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		// each test starts the app afresh, so the shared loader is initialised by the app's own code
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
	}

	/** The data and images as the start-up sync leaves them. */
	private Context sync() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestSupport.storeSampleData(ctx);
		return ctx;
	}

	/**
	 * setup() runs create, start and resume and makes the window visible. The extra idle runs the
	 * work the activity posted while starting.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ListView cards(Activity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.activity_googlecards_listview);
		// TestSupport.until waits for an adapter and at least one laid-out row, because rows exist
		// only after the list is filled and laid out.
		TestSupport.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// the cards' swing-in animation ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return list;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits until the image view shows a picture of the given size (the placeholders are 300 x 200). */
	private static void shows(View parent, int id, int width, int height) throws Exception {
		// The check compares the drawable's own size, so a 300 x 200 placeholder never passes for
		// the expected picture. The wait ends only when the loaded image is set.
		ImageView image = (ImageView) parent.findViewById(id);
		TestSupport.until(() -> {
			Drawable d = image.getDrawable();
			return d != null && d.getIntrinsicWidth() == width && d.getIntrinsicHeight() == height;
		});
	}

	private static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A dismissed popup counts as none, so tests check for a closed popup with a null result.
		// The latest popup must exist, since isShowing is called on it.
		return popup.isShowing() ? popup.getContentView() : null;
	}

	/** A horizontal finger move of dx pixels on the view, ending with the finger lifted. */
	private static void swipe(View v, float x, float y, float dx) {
		// Five moves split dx evenly, 10 ms apart, and the finger lifts at 60 ms. For x = 160 and
		// dx = -120 the moves reach 136, 112, 88, 64 and 40, where the finger lifts. Idling
		// afterwards lets the view act on the gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickToolbar(Activity activity, int index) {
		AdapterView<?> toolbar = (AdapterView<?>) activity.findViewById(R.id.toolbar);
		// The position and the row id passed are both the index.
		toolbar.performItemClick(toolbar.getChildAt(index), index, index);
	}

	@Test
	public void discountsFromToolbarShowCurrentCardsPopupShopAndSwipeAway() throws Exception {
		Context ctx = sync();
		Intent intent = new Intent(ctx, DiscountGoogleCardsActivity.class).putExtra("toolbar_click", "discount");
		DiscountGoogleCardsActivity activity = open(DiscountGoogleCardsActivity.class, intent);
		ListView list = cards(activity);
		// the ended "Narty za pół ceny" is left out
		assertEquals(2, list.getAdapter().getCount());
		View card = list.getChildAt(0);
		assertEquals("Owoce taniej o 20%", text(card, R.id.activity_googlecards_card_title));
		assertEquals("Wszystkie owoce i warzywa 20% taniej przy zakupach powyżej 50 zł.",
				text(card, R.id.activity_googlecards_card_description));
		// 200 x 120 differs from the placeholder size, so this waits for the card's real picture.
		shows(card, R.id.activity_googlecards_card_imageview, 200, 120);

		// The item click goes through the list's click handling; the popup appears once the looper
		// has run.
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		View popup = popup();
		assertEquals("Owoce taniej o 20%", text(popup, R.id.popoup_title));
		// a drag to the left opens the next card; past the last one nothing changes
		swipe(popup, 160, 100, -120);
		assertEquals("Wyprzedaż zimowa", text(popup(), R.id.popoup_title));
		swipe(popup(), 160, 100, -120);
		assertEquals("Wyprzedaż zimowa", text(popup(), R.id.popoup_title));

		// "Go to shop" starts ShopDetailActivity, with the card's shop as JSON under "shop".
		popup().findViewById(R.id.popoup_go_to_shop).performClick();
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("Moda Polska", new Gson().fromJson(shop.getStringExtra("shop"), Shop.ShopEntity.class).getName());

		// Back with the popup open closes the popup and leaves the activity running.
		activity.onBackPressed();
		assertEquals(null, popup());
		assertFalse(activity.isFinishing());

		// A 280 px drag to the right across the first card, 130 px below its top, swipes that card
		// out of the list. The two-second idle gives the removal time to finish before the count
		// is checked.
		swipe(list, 150, list.getChildAt(0).getTop() + 130, 280);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Wyprzedaż zimowa", text(list.getChildAt(0), R.id.activity_googlecards_card_title));
	}

	@Test
	public void discountsFromShopListOnlyThatShopAndBackLeavesAtOnce() throws Exception {
		Context ctx = sync();
		Gson gson = new Gson();
		// The first stored shop is turned back into JSON for the detail screen's "shop" extra.
		Shop.ShopEntity auchan = gson.fromJson(Global.getJsonEntity("shop", ctx), Shop.class).getShop().get(0);
		ShopDetailActivity detail = open(ShopDetailActivity.class,
				new Intent(ctx, ShopDetailActivity.class).putExtra("shop", gson.toJson(auchan)));
		// Tapping the shop's image starts the discounts screen. Its intent is taken from the
		// detail activity and opened unchanged, so the extras are the ones the detail screen set.
		detail.findViewById(R.id.activity_shop_image).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		DiscountGoogleCardsActivity activity = open(DiscountGoogleCardsActivity.class, intent);
		ListView list = cards(activity);
		// Only the single discount of that shop is listed.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Owoce taniej o 20%", text(list.getChildAt(0), R.id.activity_googlecards_card_title));
		// Opened from a shop, one back press finishes the screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cardsWithExtrasButNoToolbarClickShowDiscounts() throws Exception {
		Context ctx = sync();
		// Only shop_id is given here, with no toolbar_click extra.
		EventGoogleCardsActivity events = open(EventGoogleCardsActivity.class,
				new Intent(ctx, EventGoogleCardsActivity.class).putExtra("shop_id", 1L));
		ListView list = cards(events);
		// The event screen lists three cards, and the first one carries a discount's title.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Owoce taniej o 20%", text(list.getChildAt(0), R.id.activity_googlecards_card_title));
		// as from a shop: that shop's discounts only
		DiscountGoogleCardsActivity discounts = open(DiscountGoogleCardsActivity.class,
				new Intent(ctx, DiscountGoogleCardsActivity.class).putExtra("shop_id", 1L));
		assertEquals(1, cards(discounts).getAdapter().getCount());
	}

	@Test
	public void eventCardsPopupWithoutShopFlingBetweenCardsAndBack() throws Exception {
		Context ctx = sync();
		DiscountGoogleCardsActivity discounts = open(DiscountGoogleCardsActivity.class,
				new Intent(ctx, DiscountGoogleCardsActivity.class).putExtra("toolbar_click", "discount"));
		// Toolbar entry 6 starts the event screen; TestSupport.nextStarted returns that intent.
		clickToolbar(discounts, 6);
		EventGoogleCardsActivity activity = open(EventGoogleCardsActivity.class, TestSupport.nextStarted(discounts));
		ListView list = cards(activity);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Warsztaty dla dzieci", text(list.getChildAt(1), R.id.activity_googlecards_card_title));

		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		View popup = popup();
		assertEquals("Warsztaty dla dzieci", text(popup, R.id.popoup_title));
		// Events have no shop, so "go to shop" is hidden but keeps its space: INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.popoup_go_to_shop).getVisibility());
		// a fling on the popup below the text: leftwards the previous card, rightwards the next,
		// and nothing before the first or past the last
		String[] after = { "Koncert kolęd", "Koncert kolęd", "Warsztaty dla dzieci", "Pokaz mody wiosennej",
				"Pokaz mody wiosennej" };
		float[] moves = { -150, -150, 150, 150, 150 };
		for (int i = 0; i < moves.length; i++) {
			View root = popup();
			// Each fling is centred on x = 160; a move of -150 starts at 235 and ends at 85. y is
			// 10 px above the popup's bottom edge. Starting from card 1, the five moves go to card
			// 0, stay there, then go to 1, then 2, and stay on 2.
			swipe(root, 160 - moves[i] / 2, root.getHeight() - 10, moves[i]);
			assertEquals(after[i], text(popup(), R.id.popoup_title));
		}

		activity.onBackPressed();
		// The first back press closes the popup. The second does not finish the activity; only the
		// third does.
		assertEquals(null, popup());
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cultureNewsFromFeedWithThumbnailsAndPopup() throws Exception {
		server = TestSupport.startServer();
		CultureRSSGoogleCardsActivity activity = open(CultureRSSGoogleCardsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CultureRSSGoogleCardsActivity.class));
		Dialog progress = ShadowDialog.getLatestDialog();
		// Right after opening, the latest dialog is the progress dialog shown while the feed
		// loads.
		assertTrue(progress instanceof ProgressDialog);
		ListView list = cards(activity);
		// The progress dialog is dismissed once the list has been filled.
		assertFalse(progress.isShowing());
		assertEquals(3, list.getAdapter().getCount());
		View card = list.getChildAt(0);
		assertEquals("Nowa wystawa w muzeum", text(card, R.id.activity_googlecards_card_title));
		// the leading <img src="..."/> became the thumbnail and left the text
		assertEquals("Od soboty w muzeum można oglądać obrazy młodych malarzy.",
				text(card, R.id.activity_googlecards_card_description));
		shows(card, R.id.activity_googlecards_card_imageview, 200, 120);
		// The thumbnail's URL has a key in the shared loader's memory cache, so the image went
		// through ImageLoader and was kept in memory.
		assertFalse(MemoryCacheUtil.findCacheKeysForImageUri("http://localhost:8642/rss/img/a1.png",
				ImageLoader.getInstance().getMemoryCache()).isEmpty());

		// Tapping the third item opens a popup with its title, its description and a source line.
		shadowOf(list).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		View popup = popup();
		assertEquals("Premiera w teatrze", text(popup, R.id.popoup_title));
		assertEquals("Teatr zaprasza na komedię o rodzinnych świętach.", text(popup, R.id.popoup_description));
		assertEquals("Źródło : krakow.naszemiasto.pl", text(popup, R.id.popoup_from));
		// the item's own media:thumbnail (square) comes first, before the one taken from the
		// description; the popup widens it to the screen
		shows(popup, R.id.popoup_image, 320, 320);
	}

	@Test
	public void cultureImageTagsClosedWithoutSlashOrAfterASpace() throws Exception {
		// The server serves files from a temporary directory, and the feed is written under it at
		// the path the activity requests.
		File data = Files.createTempDirectory("feed").toFile();
		File feed = new File(data, "rss/artykuly/33.xml");
		feed.getParentFile().mkdirs();
		// The descriptions are escaped inside the XML, so after parsing each starts with an img
		// tag. Item A closes the tag with a space and "/>", item B with a bare ">".
		Files.write(feed.toPath(), ("<rss version=\"2.0\"><channel>"
				+ "<item><title>A</title><description>&lt;img src=\"http://localhost:8642/a.png\" /&gt;Tekst A</description></item>"
				+ "<item><title>B</title><description>&lt;img src=\"http://localhost:8642/b.png\"&gt;Tekst B</description></item>"
				+ "</channel></rss>").getBytes(StandardCharsets.UTF_8));
		// The server listens on the port written in the image URLs.
		server = new MallServer(data, 8642);
		server.start();
		ListView list = cards(open(CultureRSSGoogleCardsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CultureRSSGoogleCardsActivity.class)));
		for (int i = 0; i < 2; i++) {
			RSSItem item = (RSSItem) list.getAdapter().getItem(i);
			assertEquals("Tekst " + "AB".charAt(i) + " http://localhost:8642/" + "ab".charAt(i) + ".png",
					item.getDescription() + " " + item.getThumbnails().get(0));
		}
	}

	@Test
	public void cultureFinishedWhileLoadingShowsNoAlertAfter() throws Exception {
		PausedExecutorService downloads = new PausedExecutorService();
		// With the paused executor, AsyncTasks queue up and run only on runAll, so the activity
		// can be torn down while its download is still pending.
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		ActivityController<CultureRSSGoogleCardsActivity> controller = Robolectric.buildActivity(
				CultureRSSGoogleCardsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The info action is clicked while the download waits, before the activity is destroyed.
		controller.get().findViewById(R.id.actionbar_default_info).performClick();
		controller.pause().stop().destroy();
		// the failed download ends on the gone activity: no "Błąd podczas pobierania" alert
		downloads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is still the progress dialog, so no alert was created after the
		// destroy.
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cultureFailedDownloadRetriesThenCancelCloses() throws Exception {
		// no server; the downloads run only when the test lets them
		PausedExecutorService downloads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		CultureRSSGoogleCardsActivity activity = open(CultureRSSGoogleCardsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CultureRSSGoogleCardsActivity.class));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// With no server, the queued download fails when run. The failure hides the progress
		// dialog and shows the error alert.
		downloads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertFalse(progress.isShowing());
		assertEquals("Błąd podczas pobierania", shadowOf(alert).getMessage().toString());

		// The positive button starts another download.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		// "Ponów" downloads again (with its progress dialog) and the failure shows the alert again
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// runAll returns the number of tasks it ran, so exactly one retry download was queued.
		assertEquals(1, downloads.runAll());
		shadowOf(Looper.getMainLooper()).idle();
		// The same alert object is shown again after the second failure.
		assertTrue(alert.isShowing());
		// The negative button finishes the activity.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
