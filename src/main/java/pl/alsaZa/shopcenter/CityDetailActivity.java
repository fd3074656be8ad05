/*
 * Shows the details of one city entry, read as JSON from Global.getJsonEntity and turned into a
 * City.CityEntity by Gson. onCreate fills the phone, website, map label, HTML description, name,
 * level and logo, and the city field it sets is read later by every action. onClick, wired from
 * the layout, dispatches to call, goToWebsite, showOnMap or InfoActivity.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;

import pl.alsaZa.shopcenter.entity.City;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;

public class CityDetailActivity extends Activity {
	City.CityEntity city;

	/**
	 * Backs the horizontal toolbar; each tapped item is passed to the adapter's click method.
	 */
	private ToolbarAdapter mAdapter = new ToolbarAdapter(this, 10);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_activity);

		HorizontalListView listview = (HorizontalListView) findViewById(R.id.toolbar);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.click(view);
			}
		});

		Gson gson = new Gson();
		String json = Global.getJsonEntity("city", this);
		city = gson.fromJson(json, City.CityEntity.class);

		TextView activity_shop_phone_number = (TextView) findViewById(R.id.activity_shop_phone_number);
		activity_shop_phone_number.setText(city.getPhone());

		// A missing website gets a placeholder, so both the text view and goToWebsite have a value
		// to use.
		if (city.getWebsite() == null) city.setWebsite("www.website.example");
		TextView activity_shop_website = (TextView) findViewById(R.id.activity_shop_website);
		activity_shop_website.setText(city.getWebsite());

		TextView activity_shop_phone_show_on_map = (TextView) findViewById(R.id.activity_shop_phone_show_on_map);
		activity_shop_phone_show_on_map.setText("Zobacz na mapie");

		WebView activity_shop_describe = (WebView) findViewById(R.id.activity_shop_describe);
		activity_shop_describe.setBackgroundColor(Color.parseColor("#3f3f3f"));
		// The description is rendered as HTML from Global.buildHtmlCode over a dark background,
		// with no base URL.
		activity_shop_describe.loadDataWithBaseURL(null, Global.buildHtmlCode(city.getInfo(), 14), "text/html", "UTF-8", null);

		TextView activity_shop_name = (TextView) findViewById(R.id.activity_shop_name);
		activity_shop_name.setText(city.getName());

		TextView activity_shop_lvl = (TextView) findViewById(R.id.activity_shop_lvl);
		activity_shop_lvl.setText("Poziom " + city.getLevel());

		ImageView activity_shop_logo = (ImageView) findViewById(R.id.activity_shop_logo);

		String path = Global.bitmapPath(city.getLogo(), "city", this);

		// decodeFile returns null when the file is missing or cannot be decoded, and the nologo
		// drawable is used instead.
		Bitmap bm = BitmapFactory.decodeFile(path);
		if (bm != null) {
			activity_shop_logo.setImageBitmap(bm);
		} else {
			activity_shop_logo.setImageResource(R.drawable.nologo);
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.actionbar_default_info:
				Intent i = new Intent(v.getContext(), InfoActivity.class);
				startActivity(i);
				finish();
				break;

			case R.id.activity_shop_phone_number_onclick:
				call();
				break;

			case R.id.activity_shop_website_onclick:
				goToWebsite();
				break;

			case R.id.activity_shop_phone_show_on_map_onclick:
				showOnMap();
				break;

		}

	}

	public void goToWebsite() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://" + city.getWebsite()));
		startActivity(i);
	}

	public void call() {
		// ACTION_CALL starts the call at once rather than opening the dialler, which needs the
		// CALL_PHONE permission.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + city.getPhone()));
		startActivity(callIntent);
	}

	public void showOnMap() {
		Gson gson = new Gson();
		Intent i = new Intent(getApplicationContext(), PlanActivity.class);
		// PlanActivity receives the whole city, serialised again as JSON under the "city" extra.
		i.putExtra("city", gson.toJson(city));
		startActivity(i);
	}

}
