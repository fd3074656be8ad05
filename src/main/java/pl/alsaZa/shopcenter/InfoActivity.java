/*
 * Builds the screen once in onCreate from JSON sections saved earlier, turning each opening-hours
 * entry and each bus direction into a TextView appended to a LinearLayout. Bus rows keep their
 * website in the view tag. They share this activity as click listener with the city row, so
 * onClick tells them apart by view id. The toolbar adapter lives as long as the activity and has
 * its dialog closed in onDestroy.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;

import pl.alsaZa.shopcenter.entity.Bus;
import pl.alsaZa.shopcenter.entity.City;
import pl.alsaZa.shopcenter.entity.OpeningHours;
import pl.alsaZa.shopcenter.facebook.Like;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;

/**
 * Information screen: the opening hours and bus lines from the stored "openingHours" and "bus"
 * JSON, a row to the centre's record (CityDetailActivity, from the stored "city" JSON) and the like
 * button.
 */
public class InfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Created with the Activity itself; the same instance serves the toolbar list and is told to
	 * finish its dialog in onDestroy.
	 */
	private ToolbarAdapter mAdapter = new ToolbarAdapter(this, 3);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		initToolbar();
		Gson gson = new Gson();

		LinearLayout hoursList = (LinearLayout) findViewById(R.id.info_hours);
		// Gson returns null for a null string, which happens when the section was never saved; the
		// null checks then leave the list empty.
		OpeningHours hours = gson.fromJson(Global.getJsonEntity("openingHours", this), OpeningHours.class);
		if (hours != null && hours.getOpeningHours() != null)
			for (OpeningHours.OpeningHoursEntity o : hours.getOpeningHours())
				addRow(hoursList, o.getName() + "\nPon.-sob.: " + o.getOpenWeek() + " - " + o.getCloseWeek()
						+ "\nNiedziela: " + o.getOpenSunday() + " - " + o.getCloseSunday()
						+ (o.getPhone() != null ? "\nTel. " + o.getPhone() : ""), null);

		// Each direction is its own row; a tap opens the line's timetable website.
		LinearLayout busList = (LinearLayout) findViewById(R.id.info_bus);
		Bus bus = gson.fromJson(Global.getJsonEntity("bus", this), Bus.class);
		if (bus != null && bus.getBus() != null)
			for (Bus.BusEntity b : bus.getBus()) {
				addRow(busList, "Linia " + b.getNumber() + " \u2192 " + b.getFirstDirection(), b.getWebsiteFirstDirection());
				addRow(busList, "Linia " + b.getNumber() + " \u2192 " + b.getSecondDirection(), b.getWebsiteSecondDirection());
			}

		// CityDetailActivity needs the stored record, so the row shows only when there is one.
		City.CityEntity city = gson.fromJson(Global.getJsonEntity("city", this), City.CityEntity.class);
		TextView cityRow = (TextView) findViewById(R.id.info_city);
		// A record without a name keeps whatever text the layout gives the row.
		if (city == null)
			cityRow.setVisibility(View.GONE);
		else if (city.getName() != null)
			cityRow.setText(city.getName());

		Like like = (Like) findViewById(R.id.info_like);
		// setApplicationKey returns the Like so the calls chain; both values are set before load()
		// is called.
		like.setApplicationKey(getString(R.string.info_facebook_app_id))
				.setUriToLike(getString(R.string.info_facebook_page_uri));
		like.load();
	}

	@Override
	public void onDestroy() {
		// Closes the adapter's dialog before the Activity is torn down by super.onDestroy.
		mAdapter.finishDialog();
		super.onDestroy();
	}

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

	private void addRow(LinearLayout list, String text, String website) {
		TextView row = new TextView(this);
		row.setText(text);
		// The size is in sp, as setTextSize(float) takes it, while the padding is in raw pixels.
		row.setTextSize(16);
		row.setTextColor(0xffeeeeee);
		row.setPadding(0, 10, 0, 10);
		// Rows without a website get no listener, so tapping an opening-hours row does nothing.
		if (website != null) {
			row.setTag(website);
			row.setOnClickListener(this);
		}
		list.addView(row);
	}

	/**
	 * The city row (android:onClick in the layout) opens the centre's record; a bus row opens the
	 * website kept in its tag.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.info_city)
			startActivity(new Intent(this, CityDetailActivity.class));
		else
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + v.getTag())));
	}
}
