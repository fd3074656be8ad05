/*
 * Shows shops as list rows and opens a detail screen on tap. Every list handed in goes through
 * Shop.removeInvisibleShop first. clearlistview nulls the list, which makes getCount report 0 and
 * getShop return null. getView fills the name, level, category icon and a logo read from local
 * storage. Its click handler passes the tapped shop to ShopDetailActivity as Gson JSON under the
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

public class CShopListAdapter extends BaseAdapter {

	private Activity activity;
	private List<Shop.ShopEntity> shop;

	/**
	 * Each instance keeps the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;

	public void clearlistview() {
		this.shop = null;
		notifyDataSetChanged();
	}

	public CShopListAdapter(Activity activity, Shop shop) {
		this.activity = activity;
		this.shop = Shop.removeInvisibleShop(shop.getShop());
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public CShopListAdapter(Activity activity, List<Shop.ShopEntity> shop) {
		this.activity = activity;
		this.shop = Shop.removeInvisibleShop(shop);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addAll(List<Shop.ShopEntity> shop) {
		this.shop = Shop.removeInvisibleShop(shop);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.shop != null ? this.shop.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the shop entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Matches names case-insensitively over the filtered list; the first match wins.
	 */
	public Shop.ShopEntity getShop(String nameShop) {
		if (this.shop == null)
			return null;
		for (Shop.ShopEntity shopEntity : this.shop) {
			if (shopEntity.getName().equalsIgnoreCase(nameShop)) {
				return shopEntity;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View vi = view;
		final Shop.ShopEntity shopEntity = this.shop.get(position);

		if (vi == null)
			vi = inflater.inflate(R.layout.shop_list_row, null);

		// Reset on every bind because rows are recycled; the listener reads the tag and the
		// current list at click time, so it opens the shop now at that position.
		vi.setTag(R.id.click_facilities, position);
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Shop.ShopEntity clickedShop = CShopListAdapter.this.shop.get((Integer) v
						.getTag(R.id.click_facilities));

				Gson gson = new Gson();

				Intent intent = new Intent(activity.getApplicationContext(),
                        ShopDetailActivity.class);
				intent.putExtra("shop", gson.toJson(clickedShop));

				activity.startActivity(intent);
			}
		});

		TextView tName = (TextView) vi.findViewById(R.id.shop_list_activity_name);
		TextView tLevel = (TextView) vi.findViewById(R.id.shop_list_activity_level);
		ImageView cImage = (ImageView) vi.findViewById(R.id.shop_list_category_image);

		tName.setText(shopEntity.getName());
		// Two or more levels print the first two joined by "oraz"; a single level prints only that
		// one.
		if (shopEntity.getLevel().length > 1) {
			tLevel.setText("Poziom "+shopEntity.getLevel()[0] +" oraz " +shopEntity.getLevel()[1]);
		} else {
			tLevel.setText("Poziom "+shopEntity.getLevel()[0]);
		}
		
		// Only a positive resource id is applied to the category image.
		if (shopEntity.getImageResIdCategory(this.activity) > 0) {
			cImage.setImageResource(shopEntity.getImageResIdCategory(this.activity));
		}

		// Only the last path segment is kept, so a logo "img/shops/abc.png" is looked up as
		// "<base>/ch_bronowice/logo/abc.png".
		String logoParts[] = shopEntity.getLogo().split("/");
		String logoFileName = logoParts[logoParts.length-1];
		String baseDir = Global.getPath(this.activity);
		Bitmap bm = BitmapFactory.decodeFile(new StringBuilder().append(baseDir).append("/ch_bronowice/")
				.append("logo")
				.append("/").append(logoFileName).toString());
		 
		 ImageView logoImage = (ImageView) vi.findViewById(R.id.shop_list_activity_logo);

		 // decodeFile yields null when the file is missing or unreadable, and the row then falls
		 // back to the nologo drawable.
		 if (bm != null) {
			 logoImage.setImageBitmap(bm);
		 } else {
			 logoImage.setImageResource(R.drawable.nologo);
		 }
		 logoImage.requestLayout();
		return vi;
	}
}
