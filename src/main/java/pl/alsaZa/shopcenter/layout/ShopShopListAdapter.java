/*
 * Binds a list of shop entries to rows showing name, level, category icon and a logo loaded from
 * local storage, and opens a detail screen for the tapped shop. The constructor keeps the list
 * returned by Shop.removeInvisibleShop. getView reuses recycled rows through a ViewHolder kept in
 * each row's default tag, and stores the row's current position under a separate tag key that the
 * click listener reads. The tapped shop is sent to ShopDetailActivity as a Gson JSON string in the
 * "shop" extra.
 */
package pl.alsaZa.shopcenter.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import pl.alsaZa.shopcenter.Global;
import pl.alsaZa.shopcenter.R;
import pl.alsaZa.shopcenter.ShopDetailActivity;
import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.entity.Shop.ShopEntity;

public class ShopShopListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Activity activity;
	Boolean category=false;
	private List<ShopEntity> shop;

	public ShopShopListAdapter(Activity host, List<ShopEntity> shops) {
		activity = host;
		shop = Shop.removeInvisibleShop(shops);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null filtered list counts as empty, so the list shows no rows instead of failing.
		if (shop != null)
			return shop.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Compares names ignoring case and scans in list order. It returns the first match, or null
	 * when no shop matches.
	 */
	public ShopEntity getShop(String name) {
		for (ShopEntity s : shop) {
			if (s.getName().equalsIgnoreCase(name)) {
				return s;
			}
		}

		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Child views are looked up only for a freshly inflated row. A recycled row reuses the
		// holder already stored in its tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.shop_list_row, null);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) vi
					.findViewById(R.id.shop_list_activity_name);
			viewHolder.level = (TextView) vi
					.findViewById(R.id.shop_list_activity_level);
			viewHolder.category = (ImageView) vi
					.findViewById(R.id.shop_list_category_image);
			viewHolder.image = (ImageView) vi
					.findViewById(R.id.shop_list_activity_logo);
			vi.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) vi.getTag();
		ShopEntity s = shop.get(position);
		// The position is written to the row on every bind, and the listener reads it back at
		// click time. The opened shop is therefore the one whose position is stored on the clicked
		// view.
		vi.setTag(R.id.click_facilities, position);
		
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopEntity s = shop.get((Integer)v.getTag(R.id.click_facilities));

				Gson gson = new Gson();
				Intent i = new Intent(activity.getApplicationContext(),
						ShopDetailActivity.class);
				i.putExtra("shop", gson.toJson(s));
				activity.startActivity(i);
			}
		});

		holder.name.setText(s.getName());

		// With two or more levels, the first two are joined and any further entries are not shown.
		// With exactly one level, only index 0 is shown.
		if (s.getLevel().length > 1) {
			holder.level.setText("Poziom " + s.getLevel()[0] + " oraz "
					+ s.getLevel()[1]);
		} else {
			holder.level.setText("Poziom " + s.getLevel()[0]);
		}

		if (s.getImageResIdCategory(activity) > 0) {
			holder.category.setVisibility(View.VISIBLE);
			holder.category.setImageResource(s.getImageResIdCategory(activity));
		} else {
			// INVISIBLE keeps the icon's space in the layout, so rows with and without a category
			// line up the same way.
			holder.category.setVisibility(View.INVISIBLE);
		}

		// Only the last path segment of the logo value is kept. For example, "img/logos/abc.png"
		// gives "abc.png", which is then looked for in the local logo folder under Global.getPath.
		String fileName[] = s.getLogo().split("/");
		String icon = fileName[fileName.length - 1];
		String pathIcon = Global.getPath(activity)
				+ "/ch_bronowice/" + "logo"
				+ "/" + icon;
		Bitmap bm = BitmapFactory.decodeFile(pathIcon);
		// decodeFile returns null when the file is missing or cannot be decoded, and the bundled
		// placeholder is shown in that case.
		if (bm != null) {
			holder.image.setImageBitmap(bm);
		} else {
			holder.image.setImageResource(R.drawable.nologo);
		}
		return vi;
	}

	static class ViewHolder {
		protected ImageView image, category;
		protected TextView title, level, name;
	}
}
