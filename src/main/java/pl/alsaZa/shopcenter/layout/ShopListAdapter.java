/*
 * Binds shop entries to list rows that show name, floor level, a category icon and a logo read
 * from local storage. Tapping a row opens ShopDetailActivity with that shop serialized as JSON.
 * Every list given to a constructor or to addAll first passes through Shop.removeInvisibleShop,
 * and only the returned entries are counted and shown. getShop looks up an entry by name, and
 * clearlistview drops the list so the adapter reports zero rows.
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

public class ShopListAdapter extends BaseAdapter {
	private Activity activity;
	private List<ShopEntity> shop;
	/**
	 * Each instance keeps the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;
	
	static class ViewHolder {
	    protected TextView name;
	    protected TextView level;
	    protected ImageView category;
	    protected ImageView image;
	}
	
	public ShopListAdapter(Activity activity, Shop shop){
		this.activity = activity;
		this.shop = Shop.removeInvisibleShop(shop.getShop());
	    inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ShopListAdapter(Activity activity, List<ShopEntity> shop){
		this.activity = activity;
		this.shop = Shop.removeInvisibleShop(shop);
	    inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void addAll(List<ShopEntity> shop){
		this.shop = Shop.removeInvisibleShop(shop);
		this.notifyDataSetChanged();
	}
	
	public void clearlistview(){
		shop = null;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (shop != null) ? shop.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return shop.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the first entry whose name matches, ignoring case, or null when nothing matches or
	 * the list has been cleared.
	 */
	public ShopEntity getShop(String name) {
		if (shop == null)
			return null;
		for (ShopEntity s: shop){
			if(s.getName().equalsIgnoreCase(name)){
				return s;
			}
		}
		
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
	    View rowView = convertView;
	    ViewHolder holder;
	    // Views are looked up once per inflated row and cached in a ViewHolder stored as the row's
	    // plain tag, so recycled rows skip findViewById.
	    if (rowView == null) {
	      
	      rowView = inflater.inflate(R.layout.shop_list_row, null);
	    
	      holder = new ViewHolder();
		  holder.name = (TextView) rowView.findViewById(R.id.shop_list_activity_name);
		  holder.level = (TextView) rowView.findViewById(R.id.shop_list_activity_level);
		  holder.category = (ImageView) rowView.findViewById(R.id.shop_list_category_image);
		  holder.image = (ImageView) rowView.findViewById(R.id.shop_list_activity_logo);
		  rowView.setTag(holder);
	    } else {
	      holder = (ViewHolder) rowView.getTag();
	    }
	    
	    ShopEntity s = shop.get(position);
	    
	    // The position goes under the separate click_facilities key so it does not overwrite the
	    // ViewHolder tag; the click listener, replaced on every bind, reads it back to pick the
	    // shop.
	    rowView.setTag(R.id.click_facilities, position);
	    
	    rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopEntity s = shop.get((Integer)  v.getTag(R.id.click_facilities));
				Gson gson = new Gson();
				Intent i = new Intent(activity.getApplicationContext(), ShopDetailActivity.class);
				// The detail screen receives the whole shop as a JSON string under the "shop" key.
				i.putExtra("shop", gson.toJson(s));
	            activity.startActivity(i);
			}
		});
	    
	    
	    holder.name.setText(s.getName());
	    
	    // Shows one level, or the first two joined by " oraz "; any level beyond the second is not
	    // shown.
	    if(s.getLevel().length > 1) {
	    	holder.level.setText("Poziom " + s.getLevel()[0] + " oraz " + s.getLevel()[1]);
	    } else {
	    	holder.level.setText("Poziom " + s.getLevel()[0]);
	    }
	    
	    // A resource id of 0 or less means there is no category icon; INVISIBLE keeps the icon's
	    // space so rows stay aligned.
	    if(s.getImageResIdCategory(activity) > 0){
	    	holder.category.setVisibility(View.VISIBLE);
	    	holder.category.setImageResource(s.getImageResIdCategory(activity));
	    } else {
	    	holder.category.setVisibility(View.INVISIBLE);
	    }
	    
	    // the logo is read from local storage by the file name taken from the logo URL
	    String[] logoParts = s.getLogo().split("/");
	    String fileName = logoParts[logoParts.length-1];
	    String path = Global.getPath(activity);

	    // The file is decoded synchronously on every bind, with no caching; decodeFile returns
	    // null for a missing or unreadable file, which leads to the nologo drawable.
	    Bitmap b = BitmapFactory.decodeFile(path+"/ch_bronowice/logo/"+fileName);
	    if(b != null){
	    	holder.image.setImageBitmap(b);
	    } else {
	    	holder.image.setImageResource(R.drawable.nologo);
	    }
	    
	    holder.category.setTag(R.id.click_item, s.getCategory());
	    
	    return rowView;
	}
}
