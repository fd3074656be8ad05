/*
 * Shows discount or event cards built from JSON returned by Global.getJsonEntity, picked by the
 * "toolbar_click" intent extra, and opens a detail popup for a tapped card. onCreate posts init to
 * a Handler; init sets up the shared ImageLoader, wraps the card adapter in swipe-dismiss and
 * swing-in animation adapters, fills it and wires the toolbar. A tap goes through clickCards to
 * initPopup, which places a PopupWindow over the list's screen rectangle together with an overlay
 * from clearPopoup. Horizontal swipes inside the popup move activePopup to the previous or next
 * card. Back closes an open popup first, then leaves directly when opened from a shop or asks
 * QuitButton otherwise.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import pl.alsaZa.shopcenter.entity.Discount;
import pl.alsaZa.shopcenter.entity.Event;
import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.layout.OnFlingGestureListener;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;
import pl.alsaZa.shopcenter.layout.VerticalScrollView;

/**
 * Implements OnDismissCallback so the SwipeDismissAdapter built in init reports swiped-away cards
 * to onDismiss.
 */
public class DiscountGoogleCardsActivity extends Activity implements OnDismissCallback {
	private PopupWindow mPopupMessage;
	ToolbarAdapter mAdapter;
	Context mContext;
	QuitButton quitButton;
	PopupWindow tempPopupMessage;
	private GoogleCardsAdapter mGoogleCardsAdapter;
	/**
	 * Position of the card shown in the detail popup; it chooses the animation direction and the
	 * neighbour reached by a swipe.
	 */
	private int activePopup = 0 ;
	/**
	 * Set to false at the start of init and to true only in the branch that filters discounts by
	 * shop.
	 */
	Boolean fromShop;
	
	
	@Override
	public void onDestroy() {
		mAdapter.finishDialog();
		// An open detail popup and its overlay close with the activity.
		if (mPopupMessage != null)
			mPopupMessage.dismiss();
		if (tempPopupMessage != null)
			tempPopupMessage.dismiss();
		super.onDestroy();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.activity_googlecards);
		
		// The Runnable runs init as a later message on the main thread, after onCreate has
		// returned.
		Handler myHandler=new Handler();	
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				init();
			}
		});
	}
	
	/**
	 * Must run after init has assigned mAdapter, which is why init calls it last.
	 */
	public void initToolbar(){
		HorizontalListView listview = (HorizontalListView) findViewById(R.id.toolbar);
		 listview.setAdapter(mAdapter);
	    	  listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								mAdapter.click(view);
									
								
							}
				});
	}
	
	
	
	/**
	 * Dispatches on view id: the info action replaces this activity with InfoActivity, and the
	 * go-to-shop area opens ShopDetailActivity for the shop whose id initPopup stored in its tag.
	 */
	public void onClick(View v){

		
		switch (v.getId()) {
		
		case R.id.actionbar_default_info:
			Intent i = new Intent(v.getContext(), InfoActivity.class);
        	startActivity(i);
        	this.finish();
			break;

		case R.id.popoup_go_to_shop :
			// This is the shop id stored by initPopup with setTag(R.id.click_item, id).
			Long id = (Long) v.getTag(R.id.click_item);
			Gson gson = new Gson();
			SharedPreferences preferences = getApplicationContext().getSharedPreferences("entity",
					Context.MODE_PRIVATE);
			String jsonShop = preferences.getString("shop", "");
			Shop shops = gson.fromJson(jsonShop, Shop.class);
			
			Intent intent = new Intent(getApplicationContext(), ShopDetailActivity.class);
			// If no stored shop matches, ShopDetailActivity is still started, only without a
			// "shop" extra.
			for(Shop.ShopEntity shop : shops.getShop()) {
				if ( shop.getId() == id ){
					intent.putExtra("shop", gson.toJson(shop));
					break;
				}
			}
			startActivity(intent);
			break;
		}

		
		
		
	
	}

	
	@Override
	public void onBackPressed() {
		// An open popup is closed before any exit; its overlay goes too, because clearPopoup with
		// null arguments takes the dismiss branch when an overlay is showing.
		if ( mPopupMessage != null){
			if (mPopupMessage.isShowing()) {
				this.mPopupMessage.dismiss();
				clearPopoup(null,null);
				this.quitButton.clear();
			} else {
				if (fromShop){
					super.onBackPressed();
				} else {
					if (this.quitButton.click())
						super.onBackPressed();
				}
					
			}
		} else {
			if (fromShop){
				super.onBackPressed();
			} else {
				if (this.quitButton.click())
					super.onBackPressed();
			}
		}
	}
	
	
	
	private void init(){
		quitButton = new QuitButton();
		this.fromShop = false;
		ListView listView = (ListView) findViewById(R.id.activity_googlecards_listview);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.discount_error)
				.showImageForEmptyUri(R.drawable.discount_error).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.discount_error).build();
		// LIFO processing loads the most recently requested images first, and RGB_565 uses two
		// bytes per pixel instead of four.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache()).threadPoolSize(5).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		mGoogleCardsAdapter = new GoogleCardsAdapter<>(mContext);
		// Chain of adapters: cards inside SwipeDismissAdapter, which calls onDismiss here, inside
		// the bottom swing-in animation.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(mGoogleCardsAdapter,
				this));
		swingBottomInAnimationAdapter.setInitialDelayMillis(300);
		// The animation adapter needs the list it animates, so it is given before being set as the
		// list's adapter.
		swingBottomInAnimationAdapter.setAbsListView(listView);
		listView.setAdapter(swingBottomInAnimationAdapter);
		
		// GET TOOLBAR CLICK
		
		String toolbar_click = "";
		 Bundle extras = getIntent().getExtras();		
	      if (extras != null) {
	         toolbar_click = extras.getString("toolbar_click", "");
	      }
	      
	     
	      Gson gson = new Gson();
	      

		// Only "event" is matched case-insensitively and "discount" exactly. Any other value,
		// including the empty default when there are no extras or no "toolbar_click", is treated
		// as opening from a shop:
		// discounts are filtered by shop_id and fromShop is set.
		if (toolbar_click.equalsIgnoreCase("event")) {  // EVENT
			mAdapter = new ToolbarAdapter(6);
			String jsonEvent = Global.getJsonEntity("event" , getApplicationContext());
			Event eventList = gson.fromJson(jsonEvent, Event.class);
			mGoogleCardsAdapter.addAll(eventList.getEvent());
		} else {
			if (toolbar_click.equals("discount")){
				// DISCOUNT
				mAdapter = new ToolbarAdapter(5);
				String jsonDiscount = Global.getJsonEntity("discount", getApplicationContext());
				Discount discountList = gson.fromJson(jsonDiscount, Discount.class);
				discountList.clearEnd();
				mGoogleCardsAdapter.addAll(discountList.getDiscount());
			} else {
				// Z SKLEPU 
				long shop_id = -1;
				// getLong returns 0 when the key is absent, so extras without "shop_id" give 0,
				// while no extras at all keep -1.
				if (extras != null) {
					shop_id = extras.getLong("shop_id");
			      }
				mAdapter = new ToolbarAdapter(5);
				
				String jsonDiscount = Global.getJsonEntity("discount", getApplicationContext());
		
				Discount discountList = gson.fromJson(jsonDiscount, Discount.class);
				// Only discounts whose shop id equals shop_id are added; with shop_id -1 or 0 and
				// no such shop, the list stays empty.
				for (Discount.DiscountEntity  d : discountList.getDiscount()){
					if (d.getShopId().longValue() == shop_id)  mGoogleCardsAdapter.add(d);
				}
				this.fromShop = true;
			}
		}
		
		
		
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								clickCards(position);
									
								
							}
				});
		initToolbar();
	}
	/**
	 * Toggles the overlay: with no overlay and both arguments given it creates one covering the
	 * rectangle, otherwise a showing overlay is dismissed and reset to null so the next call can
	 * create a new one.
	 */
	private void clearPopoup(Rect rectangle, View v){
		//clear_popoup
		
		if (tempPopupMessage == null && !(rectangle == null | v == null  )){
			View textEntryView = getLayoutInflater().inflate(R.layout.clear_popoup, null);
			// The height is the rectangle's own height, e.g. top 200 and bottom 1000 give an
			// 800-pixel overlay placed at the list's left and top.
			tempPopupMessage = new PopupWindow(textEntryView, ViewGroup.LayoutParams.MATCH_PARENT, rectangle.bottom-rectangle.top);
			tempPopupMessage.setContentView(textEntryView);
			tempPopupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
			tempPopupMessage.showAtLocation(v, Gravity.TOP, rectangle.left, rectangle.top);
		} else if (tempPopupMessage.isShowing()){
			tempPopupMessage.dismiss();
			tempPopupMessage = null;
		}
		
		

	}
	/**
	 * item is the card position used for animation direction; id is the shop id, or -1 for events,
	 * which hides the go-to-shop area.
	 */
	private void initPopup(String title, String description, String image, int item, long id){  // -1 jesli event
		// główny PopUP  
		if (mPopupMessage != null && mPopupMessage.isShowing()){
				mPopupMessage.dismiss();
			}

		View textEntryView = getLayoutInflater().inflate(R.layout.main_event_discount_detail, null);
		LinearLayout popup = (LinearLayout) textEntryView.findViewById(R.id.activity_start_popoup_root);
		ListView listView = (ListView) findViewById(R.id.activity_googlecards_listview);
		// The list's screen rectangle gives both the popup's position and its height, so the popup
		// covers exactly the list.
		Rect rectangle = Global.locateView(listView);
		
		//SetOnTouch 
		popup.setOnTouchListener(new OnFlingGestureListener() {
			
			@Override
			public void onRightToLeft() {
				// Right-to-left goes to the previous card and stops at position 0; left-to-right
				// has no upper check because getClickedItem returns null past the end and
				// clickCards then does nothing.
				if (activePopup >0)
					clickCards(activePopup - 1 );
				
			}
			
			@Override
			public void onLeftToRight() {
				clickCards(activePopup + 1 );
				
			}
			
			@Override
			public void onBottomToTop() {
				
			}
			
			@Override
			public void onTopToBottom() {
				
			}
			@Override
			public void onClick() {
				
			}
			
		});
		
		
		
		VerticalScrollView scrollview = (VerticalScrollView) textEntryView.findViewById(R.id.popoup_scroll_id);
		scrollview.addChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				Float x = (Float) event.getOldValue();
				Float y = (Float) event.getNewValue();
				// A move counts as horizontal only if its x part exceeds 1.3 times the y part and
				// 50, e.g. x=80, y=40 passes (80 > 52) and goes back a card, while x=-60, y=50
				// fails (60 < 65) and is ignored.
				if ((Math.abs(x) > (1.3 * Math.abs(y))) && Math.abs(x)>50 ){
					if (x > 10){// right to left
						
						if (activePopup >0)
							clickCards(activePopup - 1 );
					} else {
						if (x < -10){
							clickCards(activePopup + 1 );
						}
					}
				}
			}
		});
		
		mPopupMessage = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, rectangle.bottom-rectangle.top);
		mPopupMessage.setContentView(popup);
	
		
		TextView textview_title = (TextView) textEntryView.findViewById(R.id.popoup_title);
		textview_title.setText(title);
		
		
    	WebView mWebView = (WebView)  textEntryView.findViewById(R.id.popoup_description);
    	String tekst = Global.buildHtmlCode(description, 14);
        mWebView.setBackgroundColor(Color.parseColor("#3f3f3f"));
        mWebView.loadDataWithBaseURL(null, tekst, "text/html", "UTF-8", null);
        
        ImageView imageView_image = (ImageView)textEntryView.findViewById(R.id.popoup_image);
        // decodeFile returns null when the file is missing or unreadable, so the bundled
        // placeholder image is used instead.
        Bitmap bitmap = BitmapFactory.decodeFile(image);
        if (bitmap == null ) bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.discount_error);
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        int ih = bitmap.getHeight();
        int iw = bitmap.getWidth();
        // Scales the image to the screen width keeping its ratio, e.g. a 540x300 image on a
        // 1080-pixel-wide screen gets factor 2.0 and becomes 1080x600.
        float scalefactor = screenWidth / iw;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int)(iw * scalefactor), (int)(ih * scalefactor), true);
        imageView_image.setImageBitmap(scaled); 

        // createScaledBitmap may return the source itself when no scaling is needed
        if (bitmap != null && bitmap != scaled) bitmap.recycle();
    
       //Clear popup
        if (tempPopupMessage == null)
        	clearPopoup(rectangle, listView);
		// activePopup still holds the previously shown position here, because clickCards updates
		// it only after this call, so moving from 2 to 3 uses the forward animation and from 3 to
		// 2 the backward one.
		if (this.activePopup < item)
		{	
			
			mPopupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
		}else{
			mPopupMessage.setAnimationStyle(R.style.PopupWindowAnimationPrev);
		}
		LinearLayout linearGoToShop = (LinearLayout) textEntryView.findViewById(R.id.popoup_go_to_shop);
		// Events pass -1, so only discounts keep a visible go-to-shop area carrying their shop id.
		if (id <0){
			linearGoToShop.setVisibility(View.INVISIBLE);
		} else {
			linearGoToShop.setTag(R.id.click_item, id);
		}
		
		mPopupMessage.showAtLocation(listView, Gravity.TOP, rectangle.left, rectangle.top);
		
	

	}
	/**
	 * Items can be of two types, Event or Discount; an out-of-range position yields null, matches
	 * neither branch, and leaves popup and activePopup unchanged.
	 */
	private void clickCards(int item){
		// items mogą być dwóch typów Event lub Discount
		Object object = mGoogleCardsAdapter.getClickedItem(item);
		
		if (object instanceof Discount.DiscountEntity) {
			Discount.DiscountEntity discount = (Discount.DiscountEntity) object;
			initPopup(discount.getTitle(), discount.getDescription(), discount.getImgPathOnSD(getApplicationContext()), item, discount.getShopId());
			// Set after initPopup so that initPopup can compare the new position with the old one.
			this.activePopup  = item;
		}
		else if (object instanceof Event.EventEntity) {
			Event.EventEntity event = (Event.EventEntity) object;
			initPopup(event.getTitle(), event.getDescription(), event.getImgPathOnSD(getApplicationContext()), item, -1);
			this.activePopup  = item;
		}
		
		
		
	}
	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
		
		 // Positions arrive sorted from highest to lowest, so removing them in this order keeps
		 // the lower indexes valid, e.g. [5, 2] removes 5 and then 2.
		 for (int position : reverseSortedPositions) {
			 mGoogleCardsAdapter.remove(position);
		 }
	}
	/**
	 * Generic in type, but the items it draws are Discount or Event entities, told apart with
	 * instanceof in every method that reads them.
	 */
	private static class GoogleCardsAdapter<T> extends ArrayAdapter<T> {
		
		private static class ViewHolder {
			TextView textTitle;
			TextView textDescription;
			ImageView imageView;
		}
		private Context mContext;
		ImageLoader imageLoader;
		DisplayImageOptions options;
		
		/**
		 * Besides emptying the list it drops the context and destroys the ImageLoader singleton
		 * that init configured.
		 */
		@Override
		public void clear(){
			mContext = null;
			imageLoader.destroy();
			super.clear();
		}
		
		public T getClickedItem(int position){
			// Returns null outside 0..size-1, e.g. with three items position 3 or -1 gives null.
			return (mItems.size() > position && position >= 0) ? mItems.get(position) : null;
		}
		
		public GoogleCardsAdapter(Context context) {
			mContext = context;
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.discount_error)
					.showImageForEmptyUri(R.drawable.discount_error).bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnFail(R.drawable.discount_error).build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;

			// Views are inflated once and reused; the ViewHolder in the tag saves repeated
			// findViewById calls on recycled cards.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_googlecards_card, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textTitle = (TextView) view.findViewById(R.id.activity_googlecards_card_title);
				viewHolder.textDescription = (TextView) view.findViewById(R.id.activity_googlecards_card_description);
				view.setTag(viewHolder);
				viewHolder.imageView = (ImageView)view. findViewById(R.id.activity_googlecards_card_imageview);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			
			// EVENT lub DISCOUNT  
			Object object = mItems.get(position);
			
			if (object instanceof Discount.DiscountEntity) {
				viewHolder.textTitle.setText(((Discount.DiscountEntity) object).getTitle());
				viewHolder.textDescription.setText(Global.catString(((Discount.DiscountEntity) object).getDescription(), 100));
			}
			else if (object instanceof Event.EventEntity) {
				viewHolder.textTitle.setText(((Event.EventEntity) object).getTitle());
				viewHolder.textDescription.setText(Global.catString(((Event.EventEntity) object).getDescription(), 100));
			}

			setImageView(viewHolder, position);
			
			
			return view;
		}
		
		private void setImageView(ViewHolder viewHolder, int position){
			Object object = mItems.get(position);
			String imagePath;
			if (object instanceof Discount.DiscountEntity) {
				imagePath = ((Discount.DiscountEntity) object).getImgPathOnSD(mContext);
			}
			else if (object instanceof Event.EventEntity) {
				 imagePath = ((Event.EventEntity) object).getImgPathOnSD(mContext);
			} else {
				// Any other item type leaves the image view untouched.
				return;
			}
			imageLoader.displayImage("file://" +imagePath, viewHolder.imageView, options);
		
			
		}
	}
	
	
}
