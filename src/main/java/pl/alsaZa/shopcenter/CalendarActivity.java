/*
 * Shows a multi-select date picker that marks the days of upcoming events, which it reads from an
 * XML feed downloaded when the screen opens. onCreate first calls init to build the layout, an
 * empty picker, the image loader and the retry dialog, then starts the download. The download's
 * success listener passes the text to completeDownload, which parses each "entry" into a
 * DateEntity kept in the shared dateCalendar field; update then marks their days in the picker and
 * fills the event list. Selecting a day lists the events that cover it, and a fling or tap on the
 * slider buttons switches between picker and list.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.devsmart.android.ui.HorizontalListView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.timessquare.CalendarPickerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pl.alsaZa.shopcenter.download.JsonDownloaderTask;
import pl.alsaZa.shopcenter.entity.DateCalendar;
import pl.alsaZa.shopcenter.entity.DateEntity;
import pl.alsaZa.shopcenter.layout.CalendarListAdapter;
import pl.alsaZa.shopcenter.layout.OnFlingGestureListener;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ResizeWidthAnimation;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;

public class CalendarActivity extends Activity {

	/**
	 * Found again and re-initialised in update, replacing the empty picker that init sets up.
	 */
	private CalendarPickerView calendar;

	/**
	 * A new task is created on each attempt, so a retry replaces it and onDestroy cancels only the
	 * latest one.
	 */
	private JsonDownloaderTask jsonDownloaderTask;
	private ProgressDialog progress;

	/**
	 * Built once in init and shown when the download fails or the feed cannot be parsed. "Tak"
	 * retries the download; "Nie" opens MainWindow and finishes this screen.
	 */
	AlertDialog alert;
	/**
	 * Holds this activity so that anonymous listeners can pass it as a Context, since inside them
	 * `this` is the listener.
	 */
	Activity activity;

	Context mContext;
	/**
	 * Null until the first successful parse, then replaced by each later one. The list adapters,
	 * compareDate and the slider all read it.
	 */
	DateCalendar dateCalendar;

	/**
	 * onBackPressed leaves the screen only when click() returns true.
	 */
	QuitButton quitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();
		activity = this;
		// init must run first, because it creates the alert that the failure listener shows.
		init();

		initCalendarFromServer();
	}

	@Override
	public void onDestroy() {
		// A late result or failure must not reach the destroyed activity.
		jsonDownloaderTask.cancel(true);
		progress.dismiss();
		alert.dismiss();
		// All three dialogs exist by now, since onCreate creates both progress and alert.
		mAdapter.finishDialog();
		super.onDestroy();
	}

	/**
	 * Click handler wired from the layout; only the info button is handled, and it opens
	 * InfoActivity and closes this screen.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_default_info:
			Intent i = new Intent(v.getContext(), InfoActivity.class);
			startActivity(i);
			finish();
			break;
		}

	}

	/**
	 * Passes a tap on a child view to its parent, so the parent's click handling runs instead.
	 */
	public void clickOnDate(View v) {
		View parent = (View) v.getParent();
		parent.performClick();
	}

	@Override
	public void onBackPressed() {
		if (quitButton.click()) {
			super.onBackPressed();
		}
	}

	/**
	 * Shared by every initToolbar call; init and update each call it, and both reattach this same
	 * adapter.
	 */
	ToolbarAdapter mAdapter = new ToolbarAdapter(8);
	public void initToolbar() {
		HorizontalListView listview = (HorizontalListView) findViewById(R.id.toolbar);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.click(view);
			}
		});
	}

	/**
	 * Replaced whenever the list is filled: update and slipButton show every event, and clickDate
	 * shows only the matches for one day.
	 */
	private CalendarListAdapter adapter;

	private void initCalendarFromServer() {
		progress = ProgressDialog.show(this, "Pobieranie danych",
				"Uzupełnianie danych z kalendarza", true);
		jsonDownloaderTask = new JsonDownloaderTask();
		// On success the feed is parsed only if getJson returned text, and the progress dialog is
		// closed in both cases.
		jsonDownloaderTask.addChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
				String json = jsonDownloaderTask.getJson();
				if (json != null)
					completeDownload(json);
				if (progress != null)
					progress.dismiss();
			}
		});
		jsonDownloaderTask.addChangeFailListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Posted with runOnUiThread so that the dialog calls run on the UI thread,
				// whatever thread fires the event.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						alert.show();
					}
				});
			}
		});
		jsonDownloaderTask.execute(new String[]{getString(R.string.calendar_adress)});
	}

	/**
	 * Returns the text of the first descendant element with the given tag. If there is none,
	 * item(0) is null and the result is "".
	 */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		return this.getElementValue(n.item(0));
	}

	/**
	 * Returns the value of the first TEXT_NODE child. A null node, a node with no children or a
	 * node with no text child gives "".
	 */
	public final String getElementValue(Node elem) {
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (child = elem.getFirstChild(); child != null; child = child
						.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						return child.getNodeValue();
					}
				}
			}
		}
		return "";
	}

	private Date tryParse(String dateString) {
		// Order matters: parse() accepts a prefix, so trying the date-only pattern first would
		// drop the time from full timestamps, and the local pattern first would drop the UTC
		// offset. Returns null when no pattern matches.
		String[] formatStrings = { "yyyy-MM-dd HH:mm:ss.SSSZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String formatString : formatStrings) {
			try {
				return new SimpleDateFormat(formatString, Locale.getDefault())
						.parse(dateString);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	public void completeDownload(String xml) {
		Document doc = getDomElement(xml);
		// A feed that cannot be parsed is handled like a failed download.
		if (doc == null) {
			alert.show();
			return;
		}
		// Each "entry" element becomes one event. Its first gd:when element supplies the startTime
		// and endTime attributes.
		NodeList nl = doc.getElementsByTagName("entry");
		dateCalendar = new DateCalendar();
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String title = getValue(e, "title");
			String content = getValue(e, "content");
			Element elem = (Element) e.getElementsByTagName("gd:when").item(0);
			String startTime = elem.getAttribute("startTime");
			String endTime = elem.getAttribute("endTime");
			// "2014-05-10T18:00:00.000Z" becomes "2014-05-10 18:00:00.000+0000", which is read as
			// UTC. Another offset, such as "+01:00", is ignored and the time is read in the default
			// time zone. A date-only value passes through unchanged.
			startTime = startTime.replace("T", " ").replace("Z", "+0000");
			endTime = endTime.replace("T", " ").replace("Z", "+0000");

			Date start = tryParse(startTime);
			Date end = tryParse(endTime);
			//Tworzenie nowej daty
			DateEntity d = new DateEntity();
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTime(start);
			d.setStart(startCalendar);
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(end);
			// An end at exactly midnight is treated as exclusive and moved back one day. An
			// all-day end of 2014-05-12 00:00 becomes 11 May 00:00, which is the event's last day.
			// The hour stays 0, so onClickTest still sees the event as all-day.
			if (endCalendar.get(Calendar.HOUR_OF_DAY) == 0 && endCalendar.get(Calendar.MINUTE) == 0) {
				endCalendar.add(Calendar.DAY_OF_YEAR, -1);
			}
			d.setEnd(endCalendar);
			d.setTitle(title);
			d.setContent(content);
			dateCalendar.addDates(d);
		}
		update();
	}

	/**
	 * Runs after each successful parse. It reattaches the slider and toolbar, selects every event
	 * day in the range, installs the tap listener and shows the full event list.
	 */
	public void update() {
		initSlider();
		initToolbar();

		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		// The picker range runs from now to one year ahead.
		Calendar now = Calendar.getInstance();

		ArrayList<Date> dates = new ArrayList<Date>();
		// Days from the picker's last day on are outside its range.
		Date outOfRange = getClearStart(nextYear).getTime();

		for (DateEntity c : dateCalendar.getDates()) {
			Calendar start = c.getStart();
			// Events that started in the past are clipped to now, so their past days are not
			// selected. Only the local variable changes; the stored DateEntity keeps its start.
			if (start.before(Calendar.getInstance())) {
				start = Calendar.getInstance();
			}
			Calendar end = c.getEnd();
			// Both ends are cleared to midnight before the days are listed. An event from 10 May
			// 18:00 to an end of 11 May 00:00 gives 10 May and 11 May.
			List<Date> listDate = getListOfDaysBetweenTwoDates(getClearStart(start).getTime(), getClearStart(end).getTime());
			for (Date d : listDate) {
				// Days shared by overlapping events are added once, as selecting a day again in
				// the picker unselects it.
				if (!dates.contains(d) && d.before(outOfRange)) {
					dates.add(d);
				}
			}
		}

		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		calendar
				.init(now.getTime(), nextYear.getTime())
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
				.withSelectedDates(dates);

		// In MULTIPLE mode, tapping a marked day unselects it, so both callbacks route to the same
		// handler.
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {
				clickDate(date);
			}

			@Override
			public void onDateSelected(Date date) {
				clickDate(date);
			}

			private void clickDate(Date date) {
				List<DateEntity> matches = compareDate(date);
				if (!matches.isEmpty()) {
					DateCalendar d = new DateCalendar();
					d.setDates(matches);
					adapter = new CalendarListAdapter(activity, d);
					ListView list = (ListView) findViewById(R.id.list_calendar);
					list.setAdapter(adapter);

					// Runs the same width animation and flip as slipButton, but without its
					// working guard.
					ResizeWidthAnimation anim = new ResizeWidthAnimation(left, right);
					anim.setDuration(500);
					right.startAnimation(anim);

					ViewFlipper vf = (ViewFlipper) findViewById(R.id.calendar_activity_change_showing);
					vf.showNext();
				}
			}
		});

		adapter = new CalendarListAdapter(this, dateCalendar);
		ListView list = (ListView) findViewById(R.id.list_calendar);
		list.setAdapter(adapter);
	}

	/**
	 * Lists the midnight of each day from start to end, with both end days included. If the days
	 * differ, end moves forward one day and the loop stops before it. If they are the same day,
	 * the midnight check is true for cleared inputs, so that single day is returned. If end is
	 * before start, the list is empty.
	 */
	private List<Date> getListOfDaysBetweenTwoDates(Date startDate,
			Date endDate) {
		List<Date> result = new ArrayList<Date>();
		Calendar start = Calendar.getInstance();
		start.setTime(startDate);
		Calendar end = Calendar.getInstance();
		end.setTime(endDate);

		if (start.get(Calendar.DAY_OF_YEAR) != end.get(Calendar.DAY_OF_YEAR)) {
			end.add(Calendar.DAY_OF_YEAR, 1);
		} else if (end.get(Calendar.HOUR_OF_DAY) == 0 && end.get(Calendar.MINUTE) == 0) {
			end.add(Calendar.DAY_OF_YEAR, 1);
		}

		while (start.before(end)) {
			result.add(start.getTime());
			start.add(Calendar.DAY_OF_YEAR, 1);
		}

		return result;
	}

	/**
	 * Works on a copy, so the argument is unchanged. HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND
	 * are zeroed, so 15:30:20 becomes 00:00:00.
	 */
	public Calendar getClearStart(Calendar start) {
		Calendar temp = (Calendar) start.clone();
		temp.set(Calendar.HOUR_OF_DAY, 00);
		temp.set(Calendar.MINUTE, 00);
		temp.set(Calendar.SECOND, 00);
		temp.set(Calendar.MILLISECOND, 00);
		return temp;
	}

	/**
	 * Returns null after logging any configuration, SAX or I/O error. completeDownload treats that
	 * null as a failed download.
	 */
	public Document getDomElement(String xml) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Turning external entities off keeps the parser from loading resources that the feed
			// refers to.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support these features and resolves no external entities
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
		}
		return doc;
	}

	static DisplayImageOptions options;

	private void init() {
		setContentView(R.layout.activity_calendar);

		quitButton = new QuitButton();

		// The same drawable is shown while an image loads, for an empty URI and on failure. Images
		// are decoded as RGB_565 and cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.kulturalne)
				.showImageForEmptyUri(R.drawable.kulturalne)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.kulturalne) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true).build();

		// Attached here so the slider and toolbar respond before any data arrives; update attaches
		// them again.
		initSlider();
		initToolbar();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache()).threadPoolSize(5)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Sets up the global ImageLoader instance with this configuration.
		ImageLoader.getInstance().init(config);

		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		Calendar now = Calendar.getInstance();

		// Shows the same one-year range with nothing selected until the feed is parsed.
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		calendar.init(now.getTime(), nextYear.getTime()).inMode(
				CalendarPickerView.SelectionMode.MULTIPLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog cannot be cancelled, so the user must choose one of the two buttons.
		builder.setMessage("Błąd podczas pobieranie aktualnego kalendarza. Ponowić próbę?")
				.setCancelable(false)
				.setPositiveButton("Tak",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								initCalendarFromServer();
							}
						});
		builder.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(getApplicationContext(),
						MainWindow.class);
				startActivity(i);
				finish();
			}
		});
		alert = builder.create();
	}

	/**
	 * Finds the events whose cleared start is strictly before the tapped day and whose cleared end
	 * is strictly after it. The tapped Date object is itself set to noon, so 10 May 00:00 becomes
	 * 10 May 12:00. An event with a start of 10 May 00:00 and an end of 11 May 00:00 then matches.
	 */
	private List<DateEntity> compareDate(Date date) {
		List<DateEntity> result = new ArrayList<DateEntity>();
		for (DateEntity c : dateCalendar.getDates()) {
			date.setHours(12);
			Date start = c.getClearStart().getTime();
			Date end = c.getClearEnd().getTime();
			if (start.before(date) && end.after(date)) {
				result.add(c);
			}
		}
		return result;
	}

	public void startDownload() {

	}

	TextView left, right;
	public void initSlider() {
		left = (TextView) findViewById(R.id.calendar_button_left);
		left.setOnTouchListener(mGesture);
		right = (TextView) findViewById(R.id.calendar_button_right);
		right.setOnTouchListener(mGesture);
	}

	private OnFlingGestureListener mGesture = new OnFlingGestureListener() {

		// Set while the width animation runs and cleared by its change listener, so flings or taps
		// during those 500 ms are ignored.
		Boolean working = false;

		private void slipButton() {
			if (!working) {
				adapter = new CalendarListAdapter(activity, dateCalendar);
				ListView list = (ListView) findViewById(R.id.list_calendar);
				list.setAdapter(adapter);

				working = true;
				ResizeWidthAnimation anim = new ResizeWidthAnimation(left, right);
				anim.setDuration(500);
				anim.addChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent event) {
						working = false;
					}
				});
				right.startAnimation(anim);

				ViewFlipper vf = (ViewFlipper) findViewById(R.id.calendar_activity_change_showing);
				vf.showNext();
			}
		}

		@Override
		public void onLeftToRight() {
			// Slides only when the left button is narrower than the right; onRightToLeft needs the
			// opposite.
			if (left.getWidth() < right.getWidth()) {
				slipButton();
			}
		}

		@Override
		public void onRightToLeft() {
			if (left.getWidth() > right.getWidth()) {
				slipButton();
			}
		}

		@Override
		public void onBottomToTop() {
		}

		@Override
		public void onTopToBottom() {
		}

		// A plain tap always slides, subject only to the working guard.
		@Override
		public void onClick() {
			slipButton();
		}
	};

	/**
	 * Reads the DateEntity stored in the view's click_item tag. It edits clones of the start and
	 * end, so the stored event is not changed.
	 */
	public void onClickTest(View v) {
		DateEntity date = (DateEntity) v.getTag(R.id.click_item);
		Boolean allDay = false;
		Calendar end = (Calendar) date.getEnd().clone();
		Calendar start = (Calendar) date.getStart().clone();

		Log.d("pager", start.getTime().toString());
		Log.d("pager", end.getTime().toString());

		// A midnight end marks an all-day event, matching the shift made in completeDownload.
		if (date.getEnd().get(Calendar.HOUR_OF_DAY) == 0 && date.getEnd().get(Calendar.MINUTE) == 0) {
			allDay = true;
		}
		
		// On API 14 and above, an insert intent on the Events URI is used, and an all-day end is
		// moved forward a day again (11 May 00:00 becomes 12 May 00:00). Older versions use an
		// edit intent with the event item type; both start and end move forward a day, and a
		// yearly rule is added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (allDay) {
				end.add(Calendar.DAY_OF_YEAR, 1);
			}
			Intent intent = new Intent(Intent.ACTION_INSERT)
					.setData(CalendarContract.Events.CONTENT_URI)
					.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTimeInMillis())
					.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis())
					.putExtra(CalendarContract.Events.TITLE, date.getTitle())
					.putExtra(CalendarContract.Events.ALL_DAY, allDay)
					.putExtra(CalendarContract.Events.DESCRIPTION, date.getContent())
					.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
			startActivity(intent);
		} else {
			end.add(Calendar.DAY_OF_YEAR, 1);
			start.add(Calendar.DAY_OF_YEAR, 1);

			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTimeInMillis());
			intent.putExtra(CalendarContract.Events.ALL_DAY, allDay);
			intent.putExtra(CalendarContract.Events.RRULE, "FREQ=YEARLY");
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
			intent.putExtra(CalendarContract.Events.TITLE, date.getTitle());
			intent.putExtra("content", date.getContent());
			startActivity(intent);
		}
	}
}
