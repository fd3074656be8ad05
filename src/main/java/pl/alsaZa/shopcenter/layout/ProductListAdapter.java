/*
 * Binds a list of shopping products to rows that show name, shop, unit, a like toggle, a
 * completion toggle and a locally stored photo. The list keeps incomplete products first and
 * completed ones last. add, edit and the completion click all insert through findLast: completed
 * items are appended, and incomplete ones go right after the last incomplete one. Like clicks
 * report the changed product to the single registered PropertyChangeListener. Every list change
 * ends with notifyDataSetChanged so the ListView redraws.
 */
package pl.alsaZa.shopcenter.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import pl.alsaZa.shopcenter.Global;
import pl.alsaZa.shopcenter.R;
import pl.alsaZa.shopcenter.entity.ProductEntity;

public class ProductListAdapter extends BaseAdapter{
	
	/**
	 * Shows the noimage drawable while loading, for an empty URI and on failure; RGB_565 uses two
	 * bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.noimage)
	.showImageForEmptyUri(R.drawable.noimage)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.showImageOnFail(R.drawable.noimage)
	.build();
	
	private Activity context;
	private ImageLoader imageLoader;
	private List<ProductEntity> products;

	/**
	 * Only one listener is held; addChangeListener replaces any earlier one.
	 */
	private PropertyChangeListener listener;
	
	static class ViewHolder {
	    protected TextView productName;
	    protected TextView shopInfo;
	    protected TextView unit;
	    protected CheckableLinearLayout completeRow;
	    protected CheckableImageView like;
	    protected ImageView logo;
	    protected ImageView options;
	}
	
	public ProductListAdapter(Activity context, List<ProductEntity> products){
		this.context = context;
		this.products = products;
		this.imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * The incoming list is stored as given with no reordering, unlike add and edit, which keep
	 * completed items last.
	 */
	public void addAll(List<ProductEntity> products){
		this.products = products;
		this.notifyDataSetChanged();
	}
	
	public void add(ProductEntity product){
		if(products == null){
			products = new ArrayList<ProductEntity>();
		}
		// Example: for [A open, B open, C done], findLast returns 1, so a new open item goes to
		// index 2 before C, while a done item is appended after C.
		if(product.getComplete()) {products.add(product);} 
		else {products.add(findLast()+1, product);}
		this.notifyDataSetChanged();
	}
	
	public void edit(ProductEntity product){
		if(products != null){
			// Matches by id, removes the old entry and reinserts the new object according to its
			// complete flag; with no match nothing is inserted, but the view is still refreshed.
			for (int i = 0; i < products.size(); i++) {
				if(products.get(i).getId().equals(product.getId())){
					products.remove(i);
					if(product.getComplete()) {products.add(product);} 
					else {products.add(findLast()+1, product);}
					break;
				}
			}
			this.notifyDataSetChanged();
		} else {
			this.add(product);
		}
	}
	
	public void remove(ProductEntity product){
		for (int i = 0; i < products.size(); i++) {
			if(products.get(i).getId().equals(product.getId())){
				products.remove(i);
				this.notifyDataSetChanged();
				break;
			}
		}
	}
	
	public void clearlistview(){
		products.clear();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list, possible before add or addAll, counts as zero rows.
		return (products != null) ? products.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	public List<ProductEntity> getItems(){
		return products;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private void notifyListeners(ProductEntity product) {
        if (listener != null) {
            // The event source is the ProductEntity class rather than this adapter, the old value
            // is null, and the new value is the changed product.
            listener.propertyChange(new PropertyChangeEvent(ProductEntity.class, "product", null, product)); 
        }
    }
	
	public void addChangeListener(PropertyChangeListener listener) {
        this.listener = listener;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parentView) {
		View rowView = convertView;
	    ViewHolder holder;
		// Inflation and click listeners are set up once per new row. The listeners read the
		// position from the view's tag, which every bind below rewrites, so they act on whichever
		// product the row shows at that moment.
		if(rowView == null){
			rowView = context.getLayoutInflater().inflate(R.layout.shopping_list_row, null);
			holder = new ViewHolder();
			holder.like = (CheckableImageView) rowView.findViewById(R.id.product_list_like_button);
			holder.like.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					((CheckableImageView) v).toggle();
					Integer id = (Integer) v.getTag();
					ProductEntity p = products.get(id);
					p.setLike(!p.getLike());
					products.set(id, p);
					notifyListeners(p);
				}
			});
			
			holder.logo = (ImageView) rowView.findViewById(R.id.product_list_logo);
			holder.productName = (TextView) rowView.findViewById(R.id.product_list_product_name);
			holder.shopInfo = (TextView) rowView.findViewById(R.id.product_list_shop_info);
			holder.unit = (TextView) rowView.findViewById(R.id.product_list_unit);
			holder.options = (ImageView) rowView.findViewById(R.id.shoping_list_options);
			holder.completeRow = (CheckableLinearLayout) rowView.findViewById(R.id.shopping_list_complete_row);
			holder.completeRow.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					((CheckableLinearLayout) v).toggle();
					Integer id = (Integer) v.getTag(R.id.click_item);
					ProductEntity p = products.get(id);
					p.setComplete(!p.getComplete());
					// The cast makes this a remove by index; with the Integer object it would call
					// remove(Object) and search for an equal element instead.
					products.remove((int) id);
					if(p.getComplete()) {products.add(p);} 
					else {products.add(findLast()+1, p);}
					notifyChange();
				}
			});
			
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		ProductEntity p = products.get(position);
		holder.like.setChecked(p.getLike());
		holder.like.setTag(position);
		holder.productName.setText(p.getProductName());
		holder.shopInfo.setText(p.getShopName());
		holder.unit.setText(p.getValueUnit() + " " + p.getUnitChoice());
		holder.completeRow.setChecked(p.getComplete());
		holder.completeRow.setTag(R.id.click_item, position);
		Gson gson = new Gson();
		holder.options.setTag(R.id.click_item, gson.toJson(p));
		
        String path = "file://"+Global.getPath(context.getApplicationContext()) + "/ch_bronowice/camera/"
		+ p.getId().toString();
		imageLoader.displayImage(path, holder.logo, options);
		
		return rowView;
		
	}

	// Index of the last incomplete product; completed products are kept at the end of the list
	public int findLast() {
		// Starting at -1 makes an empty list, or one whose first product is done, yield -1 and
		// insertion at 0; if nothing is done it returns the last index, so insertion appends.
		int result = -1;
		for (int i = 0; i < products.size(); i++) {
			result = i;
			if(products.get(i).getComplete()){
				result= i-1;
				break;
			}
			
		}
		return result;
	}
	
	public void notifyChange(){
		this.notifyDataSetChanged();
	}
}
