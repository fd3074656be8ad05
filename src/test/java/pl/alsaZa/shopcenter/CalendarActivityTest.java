/*
 * Robolectric tests of CalendarActivity. Most run the real download against a local MallServer
 * that serves a rewritten copy of the sample feed. AsyncTask work is held in a paused executor, so
 * each test decides when the download and its main-thread callbacks run. Other tests feed XML
 * straight into completeDownload to check selection, grouping, time zones and error handling
 * without a server. Assertions read the picker's selected dates, the list adapter's rows and the
 * ViewFlipper child shown.
 */
package pl.alsaZa.shopcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.MallServer;

/**
 * The calendar against the stub server's sample feed. The picker runs from today, so the feed is
 * served with its dates moved by as many days as today lies after the day it was written for
 * (2026-12-16); day("2027-01-10") is such a moved date.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	private static final String FEED = "calendar/feeds/events@mail.example/public/basic";
	/**
	 * Computed once when the class loads; example: a SHIFT of 16 moves every sample date 16 days
	 * later, so each keeps its distance from today.
	 */
	private static final long SHIFT = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 16), LocalDate.now());

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	/**
	 * Holds every AsyncTask background job until runAll, which lets a test inspect the progress
	 * dialog before the download finishes.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();
	private MallServer server;
	private ActivityController<CalendarActivity> controller;
	private CalendarActivity activity;

	@Before
	public void pauseDownloads() {
		// Installed before each test so the activity's download cannot run on its own.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void stopServer() {
		// server stays null in tests that never call openOnSampleFeed.
		if (server != null)
			server.stop();
	}

	private static LocalDate day(String sampleDate) {
		return LocalDate.parse(sampleDate).plusDays(SHIFT);
	}

	private static Date date(LocalDateTime time) {
		// Interprets the time in the JVM default zone, giving a Date comparable with the picker's
		// selected dates.
		return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
	}

	private static String header(String sampleDate) {
		// Formats with the default locale and the "dd MMM yyyy" pattern, matching the header text
		// of a row.
		return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date(day(sampleDate).atStartOfDay()));
	}

	/** Serves the sample feed with moved dates and opens the calendar on it. */
	private void openOnSampleFeed() throws Exception {
		String feed = new String(Files.readAllBytes(new File("stubs/data", FEED).toPath()), StandardCharsets.UTF_8);
		// Every yyyy-mm-dd in the feed, including the date part of full timestamps, is replaced by
		// its moved date; the times and zones after it stay as written.
		Matcher m = Pattern.compile("\\d{4}-\\d{2}-\\d{2}").matcher(feed);
		StringBuffer moved = new StringBuffer();
		while (m.find())
			m.appendReplacement(moved, day(m.group()).toString());
		// The copy keeps the feed's relative path under the temporary root that the server is
		// started on.
		File file = new File(data.getRoot(), FEED);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), m.appendTail(moved).toString().getBytes(StandardCharsets.UTF_8));
		server = new MallServer(data.getRoot(), 8642);
		server.start();
		// setup() runs create, start and resume, so by the next line the download is queued in the
		// paused executor and the progress dialog is up.
		controller = Robolectric.buildActivity(CalendarActivity.class).setup();
		activity = controller.get();
	}

	private void runDownload() {
		// Runs the queued background work, then idles the main looper so onPostExecute and
		// anything it posts run as well.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list_calendar);
	}

	/** A row's visible header, times and title, each followed by "|". */
	private String row(int i) {
		// Builds a fresh row view from the adapter instead of reading the ListView's children, so
		// it works without a layout pass.
		View v = list().getAdapter().getView(i, null, list());
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.calendar_row_date, R.id.calendar_row_start_date, R.id.calendar_row_end_date,
				R.id.calendar_row_title })
			if (v.findViewById(id).getVisibility() == View.VISIBLE)
				s.append(((TextView) v.findViewById(id)).getText()).append('|');
		return s.toString();
	}

	private int shown() {
		// Tapping a day with entries switches to child 1, and the slider buttons bring it back to
		// 0.
		return ((ViewFlipper) activity.findViewById(R.id.calendar_activity_change_showing)).getDisplayedChild();
	}

	/** Taps the picker's cell of that day, as a finger would after scrolling to it. */
	private void tapDay(String sampleDate) throws Exception {
		Date d = date(day(sampleDate).atStartOfDay());
		CalendarPickerView picker = (CalendarPickerView) activity.findViewById(R.id.calendar_view);
		picker.scrollToDate(d);
		shadowOf(Looper.getMainLooper()).idle();
		// Breadth-first walk over the picker's view tree; the list grows while it is walked by
		// index, which a for-each loop would not allow.
		List<View> views = new ArrayList<View>(Arrays.asList((View) picker));
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof ViewGroup)
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
					views.add(((ViewGroup) v).getChildAt(c));
			if (v instanceof CalendarCellView) {
				// Reads each cell's date through reflection on its tag's declared getDate, made
				// accessible, and compares it with d, a midnight Date.
				Method getDate = v.getTag().getClass().getDeclaredMethod("getDate");
				getDate.setAccessible(true);
				if (d.equals(getDate.invoke(v.getTag()))) {
					v.performClick();
					return;
				}
			}
		}
		// Reached when scrolling did not produce a cell for that day.
		throw new AssertionError("no cell for " + d);
	}

	private void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// A DOWN and, 50 ms later, an UP at the same point, dispatched as touch events rather than
		// performClick, so touch listeners on the view are exercised as well as click listeners.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Idles one second of main-looper time so any delayed work posted by the tap also runs.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	@Test
	public void downloadShowsProgressThenSelectsEveryCoveredDayAndListsAllEntries() throws Exception {
		openOnSampleFeed();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog is visible now because the download is still held in the paused executor.
		assertTrue(progress.isShowing());
		assertEquals("Uzupełnianie danych z kalendarza", shadowOf(progress).getMessage());
		runDownload();
		assertFalse(progress.isShowing());

		List<Date> expected = new ArrayList<Date>();
		// The market day, the concert day and the festival's three days; the festival's last
		// selected day is one before the feed's exclusive end.
		for (String d : new String[] { "2027-01-10", "2027-01-15", "2027-02-12", "2027-02-13", "2027-02-14" })
			expected.add(date(day(d).atStartOfDay()));
		assertEquals(expected, ((CalendarPickerView) activity.findViewById(R.id.calendar_view)).getSelectedDates());
		// Three entries give three rows, one per entry, even though the festival covers three
		// selected days.
		assertEquals(3, list().getAdapter().getCount());
		assertEquals(header("2027-01-10") + "|Cały\ndzień|Jarmark noworoczny|", row(0));
		assertEquals(header("2027-01-15") + "|18:00|20:00|Koncert kolęd|", row(1));
		// A several-day entry shows its first and last day joined by " do ".
		assertEquals(header("2027-02-12") + " do " + header("2027-02-14") + "|Cały\ndzień|Festiwal filmów dla dzieci|",
				row(2));
	}

	@Test
	public void tapOnDayListsOnlyItsEntriesAndSliderButtonsSwitchViews() throws Exception {
		openOnSampleFeed();
		runDownload();
		tapDay("2027-01-12"); // no entry: nothing changes
		assertEquals(0, shown());
		tapDay("2027-02-13"); // inside the several-day festival
		assertEquals(1, shown());
		// Only the festival is listed on its middle day, so an entry matches every day it covers,
		// not only its start.
		assertEquals(1, list().getAdapter().getCount());
		assertTrue(row(0).endsWith("|Festiwal filmów dla dzieci|"));
		tap(activity.findViewById(R.id.calendar_button_left));
		assertEquals(0, shown());
		// Back on child 0 the list shows every entry again.
		assertEquals(3, list().getAdapter().getCount());
		tapDay("2027-01-15"); // the one-day concert
		assertEquals(1, shown());
		assertEquals(1, list().getAdapter().getCount());
		assertTrue(row(0).endsWith("|Koncert kolęd|"));
		tap(activity.findViewById(R.id.calendar_button_right));
		assertEquals(0, shown());
	}

	private Intent add(int row) {
		// Each row has its own add button; its click starts an Intent that the shadow records
		// instead of launching.
		list().getAdapter().getView(row, null, list()).findViewById(R.id.add_to_calendar).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void addIconInsertsEventWithTimesTextsAndAllDayFlag() throws Exception {
		openOnSampleFeed();
		runDownload();
		Intent concert = add(1);
		assertEquals(Intent.ACTION_INSERT, concert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, concert.getData());
		assertEquals("Koncert kolęd", concert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Chór dziecięcy na placu głównym, od 18:00 do 20:00.",
				concert.getStringExtra(CalendarContract.Events.DESCRIPTION));
		// Timed entries pass their exact begin and end in the local zone.
		assertEquals(date(day("2027-01-15").atTime(18, 0)).getTime(),
				concert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(date(day("2027-01-15").atTime(20, 0)).getTime(),
				concert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertFalse(concert.getBooleanExtra(CalendarContract.Events.ALL_DAY, true));

		// The getter defaults are the opposite of the expected values, so a missing ALL_DAY extra
		// would fail the check.
		assertTrue(add(0).getBooleanExtra(CalendarContract.Events.ALL_DAY, false));
		Intent festival = add(2);
		assertTrue(festival.getBooleanExtra(CalendarContract.Events.ALL_DAY, false));
		// All-day entries begin at local midnight of their first day.
		assertEquals(date(day("2027-02-12").atStartOfDay()).getTime(),
				festival.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// the feed's exclusive end again
		assertEquals(date(day("2027-02-15").atStartOfDay()).getTime(),
				festival.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	@Test
	public void failedDownloadAlertRetriesOnTakAndOpensHomeOnNie() throws Exception {
		// No server is running, so the connection fails and the task reports failure.
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get(); // no server
		runDownload();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Błąd podczas pobieranie aktualnego kalendarza. Ponowić próbę?", shadowOf(alert).getMessage());
		assertEquals("Tak", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog retry = ShadowDialog.getLatestDialog();
		// The positive button starts a new download, shown by a new progress dialog.
		assertTrue(retry instanceof ProgressDialog && retry.isShowing());
		runDownload(); // fails again
		// The same AlertDialog instance is shown again after the second failure.
		assertTrue(alert.isShowing());
		assertEquals("Nie", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainWindow.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The negative button starts MainWindow and finishes the calendar.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void entriesSharingADaySelectItOnceUnderOneHeader() throws Exception {
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		LocalDate d = LocalDate.now().plusDays(3);
		// Entry A is all-day (dates only, ending a day later) and entry B is timed on the same
		// day, so the picker gets that day only once.
		activity.completeDownload("<feed xmlns:gd='gd'><entry><title>A</title><content>a</content><gd:when startTime='"
				+ d + "' endTime='" + d.plusDays(1) + "'/></entry><entry><title>B</title><content>b</content>"
				+ "<gd:when startTime='" + d + "T10:00:00.000Z' endTime='" + d + "T12:00:00.000Z'/></entry></feed>");
		assertEquals(Arrays.asList(date(d.atStartOfDay())),
				((CalendarPickerView) activity.findViewById(R.id.calendar_view)).getSelectedDates());
		assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date(d.atStartOfDay()))
				+ "|Cały\ndzień|A|", row(0));
		// B's row has no header because A's row already carries that day.
		assertEquals("10:00|12:00|B|", row(1));
	}

	private static String entry(String title, Object start, Object end) {
		return "<entry><title>" + title + "</title><gd:when startTime='" + start + "' endTime='" + end + "'/></entry>";
	}

	private List<Date> selected() {
		return ((CalendarPickerView) activity.findViewById(R.id.calendar_view)).getSelectedDates();
	}

	@Test
	public void ongoingEntryKeepsDaysSharedWithOthersAndDaysBeyondTheRangeStayUnselected() throws Exception {
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		LocalDate d = LocalDate.now();
		// The picker covers one year from today, so its last day is a year ahead minus one day.
		LocalDate last = d.plusYears(1).minusDays(1); // the picker's last day
		activity.completeDownload("<feed xmlns:gd='gd'>" + entry("A", d.minusDays(1), d.plusDays(2))
				+ entry("B", d.plusDays(1) + "T10:00:00.000Z", d.plusDays(1) + "T12:00:00.000Z")
				+ entry("C", last, last.plusDays(3)) + "</feed>");
		// A covers yesterday, today and tomorrow, but yesterday lies before the picker's range.
		// Tomorrow, shared with B, is selected once. C keeps only its first day, because the rest
		// lie past the range.
		assertEquals(Arrays.asList(date(d.atStartOfDay()), date(d.plusDays(1).atStartOfDay()), date(last.atStartOfDay())),
				selected());
		// All three entries are still listed, even though parts of them fall outside the picker.
		assertEquals(3, list().getAdapter().getCount());
	}

	@Test
	public void utcTimesAreShownInTheDeviceZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// At a fixed +2 hour offset, 10:00Z and 12:00Z show as 12:00 and 14:00; the finally block
		// restores the zone for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		try {
			activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
			LocalDate d = LocalDate.now().plusDays(3);
			activity.completeDownload("<feed xmlns:gd='gd'>" + entry("B", d + "T10:00:00.000Z", d + "T12:00:00.000Z")
					+ "</feed>");
			assertTrue(row(0).endsWith("|12:00|14:00|B|"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void malformedFeedAsksToRetryAndDestroyDismissesTheQuestion() throws Exception {
		controller = Robolectric.buildActivity(CalendarActivity.class).setup();
		// Content that is not a feed is handled like a failed download and raises the retry
		// question.
		controller.get().completeDownload("<html><body>Błąd serwera");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		controller.destroy();
		assertFalse(alert.isShowing());
	}

	@Test
	public void destroyDuringDownloadDismissesProgressAndDropsTheLateResult() throws Exception {
		openOnSampleFeed();
		Dialog progress = ShadowDialog.getLatestDialog();
		controller.destroy();
		assertFalse(progress.isShowing());
		runDownload();
		// The result that arrives after destroy is not applied, so the list still has no adapter.
		assertNull(list().getAdapter());
	}
}
