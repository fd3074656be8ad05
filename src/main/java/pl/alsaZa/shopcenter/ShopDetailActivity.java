/*
 * Shows the details of one shop, which arrives as JSON in the launching intent's "shop" extra and
 * is parsed in onCreate. onCreate fills the text fields, an HTML description, a logo decoded from
 * local storage, a category icon and, when a discount entry matches the shop, a discount image.
 * Later clicks go through onClick, which dispatches by view id to browsing, calling, the map or
 * the discount cards; all of them read the shop parsed in onCreate. The "id" extra decides where
 * the back button leads.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import pl.alsaZa.shopcenter.entity.Category;
import pl.alsaZa.shopcenter.entity.Discount;
import pl.alsaZa.shopcenter.entity.Discount.DiscountEntity;
import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;

public class ShopDetailActivity extends Activity {
	ImageLoader imageLoader;
	
	/**
	 * Parsed once in onCreate and then read by every click handler.
	 */
	private Shop.ShopEntity shop;
	private ToolbarAdapter mAdapter = new ToolbarAdapter(this, 2);
	/**
	 * Stays -1 when the intent has no extras; the value 1 changes what onBackPressed does.
	 */
	int activityID = -1;
	/**
	 * Set only when a matching discount image was loaded; a tap on the image does nothing while it
	 * is false.
	 */
	Boolean isDiscount = false;
	@Override
	public void onDestroy() {
    	mAdapter.finishDialog();
    	super.onDestroy();
    }
	/**
	 * Binds the shared toolbar adapter and passes each tapped toolbar view to mAdapter.click.
	 */
	public void initToolbar() {
		HorizontalListView listview = (HorizontalListView) findViewById(R.id.toolbar);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mAdapter.click(view);
				
			}
			
		});
		
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_activity);
		
		initToolbar();
	
		// The same placeholder covers loading, an empty URI and a failure; with both caches off,
		// each display reads the file again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.noimage) 
		.showImageForEmptyUri(R.drawable.noimage)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnFail(R.drawable.noimage)
		.cacheInMemory(false) 
		.cacheOnDisc(false)
		
		.build(); 
		
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.threadPoolSize(5)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		
		
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			activityID = extras.getInt("id");
			String json = extras.getString("shop");
			Gson gson = new Gson();
			shop = gson.fromJson(json, Shop.ShopEntity.class);
		}
		
		TextView activity_shop_phone_number = (TextView)findViewById(R.id.activity_shop_phone_number);
		activity_shop_phone_number.setText(shop.getPhone());
		// Stores the placeholder "brak" in place of a missing website, so later code can rely on a
		// non-null value; goToWebsite skips this value.
		if (shop.getWebsite()==null){
			shop.setWebsite("brak");
		}
		TextView activity_shop_website = (TextView)findViewById(R.id.activity_shop_website);
		activity_shop_website.setText(shop.getWebsite());
		TextView activity_shop_phone_show_on_map = (TextView)findViewById(R.id.activity_shop_phone_show_on_map);
		activity_shop_phone_show_on_map.setText("Zobacz na mapie");
		WebView mWebView = (WebView) findViewById(R.id.activity_shop_describe);
		// The description is wrapped as HTML with size 14 and loaded with no base URL.
		String tekst = Global.buildHtmlCode(shop.getInfo(), 14);
		
		mWebView.setBackgroundColor(Color.parseColor("#3f3f3f"));
		mWebView.loadDataWithBaseURL(null, tekst, "text/html", "UTF-8", null);
		
		TextView activity_shop_name = (TextView) findViewById(R.id.activity_shop_name);
		activity_shop_name.setText(shop.getName());
		
		TextView activity_shop_lvl = (TextView) findViewById(R.id.activity_shop_lvl);
		// Shows only the first entry of the level array.
		activity_shop_lvl.setText("Poziom " + shop.getLevel()[0]);
		
		ImageView activity_shop_logo = (ImageView)findViewById(R.id.activity_shop_logo);
		// Only the last path segment of the logo reference is used, and it is looked up under
		// ch_bronowice/logo in the app's storage path; if decoding returns null, the view keeps
		// its layout default.
		String[] fileName = shop.getLogo().split("/");
		String logoFileName = fileName[fileName.length - 1];
		String path = Global.getPath(this);
		Bitmap bm = BitmapFactory.decodeFile(path +  "/ch_bronowice/" + 
				"logo" + "/" +  
				logoFileName);
		if(bm != null) {
			
			int width = bm.getWidth();
			int height = bm.getHeight();
			
			// Scales the logo to 50dp high and keeps its aspect ratio; for example, at density
			// 1.5, px is 75, so a 200x100 bitmap gets scale 0.75 and becomes 150x75.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			float scaleHeight = px / height;
			activity_shop_logo.setImageBitmap(Bitmap.createScaledBitmap(bm, (int) (width * scaleHeight), (int) px, false));
		}
		
		ImageView activity_shop_category = (ImageView)findViewById(R.id.activity_shop_category);
		int id = Category.getResId(shop.getCategory(), getApplicationContext());
		activity_shop_category.setImageResource(id);
		
		Gson gson = new Gson();
		String jsonDiscount = Global.getJsonEntity("discount", getApplicationContext());
		Discount discountList = gson.fromJson(jsonDiscount, Discount.class);
		
		// A null discount list, or a null list inside it, ends up in the catch block and only
		// skips the discount image.
		try{
		for (DiscountEntity d : discountList.getDiscount()) {
			
			// Each matching entry loads into the same view, so the last match shown wins.
			if(d != null && d.getId() != null && shop!=null && 	d.getId() == shop.getFirstDiscountId()) {
				
				
				final ImageView image = (ImageView)findViewById(R.id.activity_shop_image);
				
				imageLoader.displayImage("file://" +
						d.getImgPathOnSD(this), image, options);
				isDiscount = true;
			}
			
		}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
	}
	
	public void onClick(View v) {
		switch(v.getId()) { 
		case R.id.activity_shop_website_onclick:
			goToWebsite();
		break;
		case R.id.activity_shop_phone_number_onclick:
			int c = Category.getResId(shop.getCategory(), getApplicationContext());
			ImageView image = (ImageView)findViewById(R.id.activity_shop_category);
			imageLoader.displayImage("drawable://" + c, image);
			call();
		break;
		case R.id.activity_shop_phone_show_on_map_onclick:
			showOnMap();
			break;
		case R.id.activity_shop_image:
			if (isDiscount){
			// Passes the shop id and "shop" as the toolbar_click source.
			Intent intentDiscount = new Intent(v.getContext(), DiscountGoogleCardsActivity.class);
			intentDiscount.putExtra("shop_id", shop.getId());
			intentDiscount.putExtra("toolbar_click", "shop");
			startActivity(intentDiscount);
			}
			break;
		case R.id.actionbar_default_info:
			Intent i = new Intent(v.getContext(), InfoActivity.class);
			startActivity(i);
			// Finishes so this screen is not kept under the info screen.
			finish();
			break;
		
	}
		
}
	public void goToWebsite() {
		// When the stored value is "brak", nothing happens on a website tap.
		if(!shop.getWebsite().equalsIgnoreCase("brak")) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(shop.getWebsite()));
		startActivity(i);}
	}
	public void call() {
		if(!shop.getPhone().equalsIgnoreCase("brak")) {
		// ACTION_CALL dials straight away, which on Android needs the CALL_PHONE permission; a
		// phone value of "brak" is skipped.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		 callIntent.setData(Uri.parse("tel:" + shop.getPhone()));
		  startActivity(callIntent);}
	}
	public void showOnMap() {
		Gson gson = new Gson();
		Intent i = new Intent(getApplicationContext(), PlanActivity.class);
		// Hands the shop back as JSON under the same "shop" key that this activity reads.
		i.putExtra("shop", gson.toJson(shop));
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// When opened with id 1, a new PlanActivity is started with no extras, and this activity
		// is not finished.
		if(activityID == 1) {
			Intent i = new Intent(getApplicationContext(), PlanActivity.class);
			startActivity(i);
		}
		else
		super.onBackPressed();
}
}
