/*
 * Shows a shopping list of products that is read from the JSON stored under "product" and written
 * back after every change, on pause, and after each result from the add/edit screen. Taps on list
 * items, the toolbar and buttons route through onClick, which opens the add/edit or info screens;
 * onActivityResult then applies the returned product to the adapter. Each adapter change also
 * updates a separate "productLike" list that keeps only liked products.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import pl.alsaZa.shopcenter.entity.ProductEntity;
import pl.alsaZa.shopcenter.entity.ProductList;
import pl.alsaZa.shopcenter.layout.ProductListAdapter;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;

public class ShoppingListActivity extends Activity {
	private ToolbarAdapter mAdapter = new ToolbarAdapter(this, 7);
	static int REQUEST_NEW = 0;
	static int REQUEST_EDIT = 1;
	QuitButton quitButton;
	private ProductListAdapter productListAdapter;
	private ProductList products;
	private PopupWindow popupMessage;

	@Override
	public void onBackPressed() {
		// If the popup is showing, back only dismisses it and resets the quit button. Otherwise
		// the activity closes only when quitButton.click() returns true.
		if (popupMessage != null) {
			if (popupMessage.isShowing()) {
				popupMessage.dismiss();
				quitButton.clear();
			} else {
				if (quitButton.click()) {
					super.onBackPressed();
				}
			}
		} else {
			if (quitButton.click()) {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Closes the toolbar adapter's dialog before the activity is torn down.
	 */
	public void onDestroy() {
		mAdapter.finishDialog();
		super.onDestroy();
	}

	public void initToolbar() {
		HorizontalListView listview = (HorizontalListView) findViewById(R.id.toolbar);
		listview.setAdapter(mAdapter);
		// Every toolbar tap is passed to the adapter as the tapped view. The position and id are
		// ignored.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.click(view);
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_list_activity);
		// init must run first because it creates quitButton, which onBackPressed relies on.
		init();
		initToolbar();

		Gson gson = new Gson();
		String jsonShop = Global.getJsonEntity("product", getApplicationContext());
		products = gson.fromJson(jsonShop, ProductList.class);
		// The stored JSON may be missing or may decode to null. In that case an empty ProductList
		// is used, so the adapter always gets a list.
		if (products == null) {
			products = new ProductList();
		}
		productListAdapter = new ProductListAdapter(this, products.getProducts());
		ListView list = (ListView) findViewById(R.id.shopping_list_list);
		// On every adapter change, the full list is saved first. The changed product, carried as
		// the event's new value, is then merged into "productLike".
		productListAdapter.addChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				save();
				ProductEntity p = (ProductEntity) event.getNewValue();
				Gson gson = new Gson();
				String jsonShop = Global.getJsonEntity("productLike", getApplicationContext());
				ProductList pLike = gson.fromJson(jsonShop, ProductList.class);
				if (pLike == null) {
					pLike = new ProductList();
				}
				// Every entry with the changed product's id is dropped, and the product is
				// re-added only if it is liked. For example, liked [A,B] plus event B with like
				// false gives [A]. With like true it gives [A,B], where B is the new copy.
				List<ProductEntity> productResult = new ArrayList<ProductEntity>();
				for (ProductEntity pCurrent : pLike.getProducts()) {
					if (!pCurrent.getId().equals(p.getId())) {
						productResult.add(pCurrent);
					}
				}
				if (p.getLike()) {
					productResult.add(p);
				}
				pLike.setProducts(productResult);
				Global.saveJsonEntity("productLike", gson.toJson(pLike), getApplicationContext());
			}
		});
		list.setAdapter(productListAdapter);
	}

	/**
	 * Sets up the process-wide ImageLoader with a weak memory cache, five threads, MD5 disc file
	 * names and LIFO task order.
	 */
	public void init() {

		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2).memoryCache(new WeakMemoryCache()).threadPoolSize(5).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		quitButton = new QuitButton();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_default_info:
			Intent i = new Intent(this, InfoActivity.class);
			startActivity(i);
			// Opening info also finishes this activity, and onPause saves the list on the way out.
			finish();

			break;
		case R.id.product_all_remove:
			// Saving straight after clearing stores the empty list right away.
			productListAdapter.clearlistview();
			save();
			break;
		case R.id.product_add_new:
			Intent takePictureIntent = new Intent(this, AddProductActivity.class);
			startActivityForResult(takePictureIntent, REQUEST_NEW);
			break;
		case R.id.shoping_list_options:
			Intent intent = new Intent(this, AddProductActivity.class);
			// The product to edit is passed as the string held in the clicked view's tag under
			// click_item.
			intent.putExtra("editProduct", (String) v.getTag(R.id.click_item));
			startActivityForResult(intent, REQUEST_EDIT);
			break;
		default:
			break;
		}
	}

	/**
	 * Both requests return the product as JSON in "result". For an edit, RESULT_OK replaces the
	 * product. RESULT_CANCELED with data removes it, and a cancel without data changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_NEW) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				Gson gson = new Gson();
				ProductEntity p = gson.fromJson(result, ProductEntity.class);
				productListAdapter.add(p);
				save();
			}
		}
		if (requestCode == REQUEST_EDIT) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("result");
				Gson gson = new Gson();
				ProductEntity p = gson.fromJson(result, ProductEntity.class);
				productListAdapter.edit(p);
				save();
			} else if (resultCode == RESULT_CANCELED) {
				if (data != null) {
					String result = data.getStringExtra("result");
					Gson gson = new Gson();
					ProductEntity p = gson.fromJson(result, ProductEntity.class);
					productListAdapter.remove(p);
					save();
				}
			}
		}
	}

	public void onPause() {
		save();
		super.onPause();
	}

	/**
	 * Rewrites the whole "product" entry from the adapter's current items, so storage matches what
	 * is shown.
	 */
	private void save() {
		Gson gson = new Gson();
		ProductList p = new ProductList();
		p.setProducts(productListAdapter.getItems());
		String json = gson.toJson(p);
		Global.saveJsonEntity("product", json, getApplicationContext());
	}
}
