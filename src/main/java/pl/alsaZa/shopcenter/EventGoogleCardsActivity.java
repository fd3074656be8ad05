/*
 * Shows a list of event or discount cards, chosen by the "toolbar_click" intent extra, with the
 * entries parsed by Gson from JSON that Global.getJsonEntity supplies. Tapping a card, or flinging
 * or dragging sideways in the detail view, goes through clickCards. clickCards looks the item up
 * in the cards adapter and has initPopup build a detail popup over the list's rectangle, plus a
 * separate overlay popup placed over the same area. activePopup holds the index of the shown card
 * so swipes step to neighbouring items, and onBackPressed closes both popups before back is handed
 * to QuitButton. Swiped-away cards are removed through onDismiss.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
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
import pl.alsaZa.shopcenter.layout.OnFlingGestureListener;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;
import pl.alsaZa.shopcenter.layout.VerticalScrollView;

/**
 * Serves as the OnDismissCallback for the swipe-dismiss wrapper set up in init.
 */
public class EventGoogleCardsActivity extends Activity implements OnDismissCallback {

    private GoogleCardsAdapter mGoogleCardsAdapter;
    private Context mContext;
    private PopupWindow mPopupMessage;
    /**
     * Index in the cards adapter of the item whose detail popup was last opened; swipe handlers
     * step from it, and initPopup compares it with the new index before clickCards updates it.
     */
    private int activePopup = 0;
    QuitButton quitButton;
    /**
     * Overlay popup made by clearPopoup over the list's rectangle; it is null whenever no overlay
     * is up, and that null is how callers decide to create one.
     */
    PopupWindow tempPopupMessage;
    ToolbarAdapter mAdapter;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context, not the activity, is what init hands to the ImageLoader
        // configuration.
        mContext =  getApplicationContext();

        init();
        
    }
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
    
    public void onClick(View v) {
        // Only the info button is handled: it opens InfoActivity and closes this screen, and any
        // other id does nothing.
        switch (v.getId()) {
            case R.id.actionbar_default_info:
                Intent i = new Intent(v.getContext(), InfoActivity.class);
                startActivity(i);
                finish();
                break;

        }
    }
    
    @Override
	public void onBackPressed()
    {
		// A showing detail popup is closed first, together with its overlay, and back goes no
		// further; with no popup showing, QuitButton.click() decides and super.onBackPressed runs
		// only when it returns true.
		if (mPopupMessage!=null) {
            if (mPopupMessage.isShowing()) {
                mPopupMessage.dismiss();
                clearPopoup(null, null);
                quitButton.clear();
            } else {
				if (quitButton.click())
					super.onBackPressed();
            }
        } else if (quitButton.click())
			super.onBackPressed();
    }
    
    private void init() {
    	quitButton = new QuitButton();
        
      // The loader must be initialised before the list adapter is set, because card views call
      // displayImage on the same ImageLoader singleton.
      DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.event_error).
      		showImageForEmptyUri(R.drawable.event_error).bitmapConfig(Bitmap.Config.RGB_565).
      		showImageOnFail(R.drawable.event_error).build();

      // LIFO ordering serves the newest requests, such as cards just scrolled into view, before
      // older ones; five loader threads run two steps below normal priority, and disk cache files
      // get MD5 names.
      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).
      		threadPriority(Thread.NORM_PRIORITY - 2).memoryCache(new WeakMemoryCache()).
      		threadPoolSize(5).denyCacheImageMultipleSizesInMemory().
      		discCacheFileNameGenerator(new Md5FileNameGenerator()).
      		tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(options).
               writeDebugLogs().
      		build();
      ImageLoader.getInstance().init(config);
      
        setContentView(R.layout.activity_googlecards);
        
        final ListView listView = (ListView) findViewById(R.id.activity_googlecards_listview);

        mGoogleCardsAdapter = new GoogleCardsAdapter(this);

        // The card adapter is wrapped twice: SwipeDismissAdapter reports swiped cards to onDismiss
        // here, and the outer adapter animates cards in from the bottom, which needs the list view
        // passed through setAbsListView.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(mGoogleCardsAdapter, this));
        swingBottomInAnimationAdapter.setInitialDelayMillis(300);
        swingBottomInAnimationAdapter.setAbsListView(listView);
        listView.setAdapter(swingBottomInAnimationAdapter);
        // Any value other than "event" loads discounts, and so does an intent with no extras at
        // all or none under "toolbar_click".
        String toolbar_click = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            toolbar_click = extras.getString("toolbar_click", "");
        }
        Gson gson = new Gson();
        // ToolbarAdapter is built with 6 for events and 5 for discounts; either way mAdapter is
        // set here, before initToolbar reads it.
        if(toolbar_click.equalsIgnoreCase("event")) {
        	mAdapter = new ToolbarAdapter(this, 6);
        	String jsonEvent = Global.getJsonEntity("event", this);
        	Event eventList = gson.fromJson(jsonEvent, Event.class);
        	mGoogleCardsAdapter.addAll(eventList.getEvent());
        } else {
        	mAdapter = new ToolbarAdapter(this, 5);
        	String jsonDiscount = Global.getJsonEntity("discount", this);
        	Discount discountList = gson.fromJson(jsonDiscount, Discount.class);
        	mGoogleCardsAdapter.addAll(discountList.getDiscount());
        }
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 @Override
        	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		 // The tapped position is passed as the cards adapter index and becomes
        		 // activePopup when an item exists there.
        		 clickCards(position);
         		
        	 }
        });
        initToolbar();
		
    	
    } 
    /**
     * Toggles the overlay: with no overlay and both a rectangle and an anchor view, it inflates
     * clear_popoup at the rectangle's top-left with the rectangle's height. Otherwise it dismisses
     * a showing overlay and clears the field, as onBackPressed asks by passing nulls. Example: top
     * 120 and bottom 900 give an overlay 780 pixels tall, 120 pixels from the top.
     */
    private void clearPopoup(Rect rectangle, View v) {
    	if (tempPopupMessage == null && !(rectangle == null | v == null)) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View textEntryView = layoutInflater.inflate(R.layout.clear_popoup, null);
            tempPopupMessage = new PopupWindow(textEntryView , ViewGroup.LayoutParams.MATCH_PARENT, rectangle.bottom - rectangle.top);
            tempPopupMessage.setContentView(textEntryView);
            tempPopupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
            tempPopupMessage.showAtLocation(v, Gravity.TOP, rectangle.left, rectangle.top);
        } else {
            if (tempPopupMessage.isShowing()) {
				tempPopupMessage.dismiss();
            	tempPopupMessage = null;
            }
        }
    }
    /**
     * Replaces any showing detail popup with a new one for the given title, HTML description and
     * image; item is the index being opened and is only compared with activePopup to pick the
     * slide direction.
     */
    private void initPopup(String title, String description, String imgPath, int item) {
        if (mPopupMessage != null) {
            if (mPopupMessage.isShowing()) {
                mPopupMessage.dismiss();
            }
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        View textEntryView = layoutInflater.inflate(R.layout.main_event_discount_detail, null);
        LinearLayout popup = (LinearLayout) textEntryView.findViewById(R.id.activity_start_popoup_root);
        ListView listView = (ListView) findViewById(R.id.activity_googlecards_listview);
        Rect rectangle = Global.locateView(listView);
        // Horizontal flings page through cards: right-to-left steps back unless already at index
        // 0, left-to-right steps forward; vertical flings and taps do nothing.
        popup.setOnTouchListener(new OnFlingGestureListener() {

        	

			@Override
			public void onRightToLeft() {
            	if (activePopup>0)
            		clickCards(activePopup-1);
			}

			@Override
			public void onLeftToRight() {
				clickCards(activePopup+1);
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
				// The old value is treated as the horizontal amount and the new value as the
				// vertical one; a move counts only when the horizontal exceeds 50 and 1.3 times
				// the vertical. Example: x 80, y 40 passes (80 > 52) and a positive x steps back;
				// x -60, y 50 fails (60 < 65). Once |x| exceeds 50, x is above 10 or below 10, so
				// one branch runs.
				Float x = (Float) event.getOldValue();
				Float y = (Float) event.getNewValue();
				if (Math.abs(x) > 1.3 * Math.abs(y) && Math.abs(x)>50) {
					if (x>10) {
							if (activePopup>0)
			            		clickCards(activePopup-1);
					} else
						if (x<10) {
				        	clickCards(activePopup+1);
						}
					
				}
			}
		});
        // The height equals the list view's rectangle height, so the popup covers the list area.
        mPopupMessage = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, rectangle.bottom - rectangle.top);
        mPopupMessage.setContentView(popup);
        TextView textview_title = (TextView) textEntryView.findViewById(R.id.popoup_title);
        textview_title.setText(title);
        WebView mWebView = (WebView) textEntryView.findViewById(R.id.popoup_description);
        
       	String tekst = Global.buildHtmlCode(description, 14);
        mWebView.setBackgroundColor(Color.parseColor("#3f3f3f"));
		mWebView.loadDataWithBaseURL(null, tekst, "text/html", "UTF-8", null);
		ImageView imageView_image = (ImageView) textEntryView.findViewById(R.id.popoup_image);
		// A missing or undecodable image file makes decodeFile return null, and the discount_error
		// drawable is used instead.
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.discount_error);
		float screenWidth  = getResources().getDisplayMetrics().widthPixels;
    	int ih = bitmap.getHeight();
		int iw = bitmap.getWidth();
    	// The image is scaled to the screen width with its aspect ratio kept. Example: a 540×300
    	// bitmap on a 1080-pixel-wide screen gives factor 2.0 and a 1080×600 result.
    	float scalefactor     =  screenWidth/iw;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int)(iw*scalefactor) , (int)(ih*scalefactor), true);
		imageView_image.setImageBitmap(scaled);
		// createScaledBitmap may hand back the source itself, which is still displayed
		if (bitmap != null && bitmap != scaled) {
			bitmap.recycle();
		}
        // The overlay is created once; later popups opened while it is up reuse it.
        if (tempPopupMessage == null)
        	clearPopoup(rectangle, listView);
        
        // activePopup still holds the previous index here, because clickCards updates it after
        // this call. Moving to a higher index uses the forward animation and anything else uses
        // the Prev one. Example: 3 to 4 is forward, while 3 to 2 or 3 to 3 is Prev.
        if (activePopup<item)
    		mPopupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
    	else
    		mPopupMessage.setAnimationStyle(R.style.PopupWindowAnimationPrev);
        LinearLayout button = (LinearLayout) textEntryView.findViewById(R.id.popoup_go_to_shop);
        // INVISIBLE hides the go-to-shop button but keeps its space in the layout.
        button.setVisibility(View.INVISIBLE);
        mPopupMessage.showAtLocation(listView, Gravity.TOP, rectangle.left, rectangle.top);
    }

    /**
     * getClickedItem returns null for an index outside the list, so stepping past either end
     * matches neither type and leaves the popup and activePopup unchanged.
     */
    private void clickCards(int item) {
        Object object = mGoogleCardsAdapter.getClickedItem(item);
        if (object instanceof Discount.DiscountEntity) {
            Discount.DiscountEntity discount = (Discount.DiscountEntity) object;
            initPopup(discount.getTitle(), discount.getDescription(), discount.getImgPathOnSD(this), item);

            activePopup = item;
        } else if (object instanceof Event.EventEntity) {
            Event.EventEntity event = (Event.EventEntity) object;
            initPopup(event.getTitle(), event.getDescription(), event.getImgPathOnSD(this), item);
            activePopup = item;
        }
    }

    public void initToolbar() {
        HorizontalListView listview = (HorizontalListView) findViewById(R.id.toolbar);
        listview.setAdapter(mAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Toolbar taps are forwarded to the ToolbarAdapter together with the tapped view.
                mAdapter.click(view);
            }
        });
    }

    @Override
    public void onDismiss(final AbsListView listView, final int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            mGoogleCardsAdapter.remove(position);
        }
    }

    /**
     * Adapter class for our listview
     */
    private static class GoogleCardsAdapter<T> extends ArrayAdapter<T> {

        private Context mContext;
        /**
         * The ImageLoader singleton that init configures before this adapter is created.
         */
        ImageLoader imageLoader;
        DisplayImageOptions options;
        
        /**
         * Besides emptying the items, this drops the context and destroys the ImageLoader
         * singleton that init configured.
         */
        @Override
		public void clear()
        {
    		mContext = null; 
    		imageLoader.destroy();
    		super.clear();
        }
        
         
        /**
         * Bounds-checked lookup: any position below 0, or at or beyond the item count, yields null
         * instead of throwing.
         */
        public T getClickedItem(int position) {
        	if (mItems.size()>position && position>=0)
        		return mItems.get(position);
        	else
        		return null;
        }
        
        public GoogleCardsAdapter(Context context) {
            
        	mContext = context;
        	imageLoader = ImageLoader.getInstance();
        	options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.event_error).
              		showImageForEmptyUri(R.drawable.event_error).bitmapConfig(Bitmap.Config.RGB_565).
              		showImageOnFail(R.drawable.event_error).build();
            
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;

            // A card view is inflated only when there is none to recycle; its ViewHolder rides in
            // the tag so recycled views skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.activity_googlecards_card, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textTitle = (TextView) view.findViewById(R.id.activity_googlecards_card_title);
                viewHolder.textDescription = (TextView) view.findViewById(R.id.activity_googlecards_card_description);

                view.setTag(viewHolder);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.activity_googlecards_card_imageview);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Items that are neither DiscountEntity nor EventEntity leave whatever text a recycled
            // view last held.
            T object = mItems.get(position);
            if (object instanceof Discount.DiscountEntity) {
                viewHolder.textTitle.setText(((Discount.DiscountEntity) object).getTitle());
                viewHolder.textDescription.setText(Global.catString(((Discount.DiscountEntity) object).getDescription(), 100));
            } else if (object instanceof Event.EventEntity) {
                viewHolder.textTitle.setText(((Event.EventEntity) object).getTitle());
                viewHolder.textDescription.setText(Global.catString(((Event.EventEntity) object).getDescription(), 100));
            }

            setImageView(viewHolder, position);
            return view;
    
        }
 
        private void setImageView(ViewHolder viewHolder, int position) {
        	String imagePath = "";
        	T object = mItems.get(position);
            if (object instanceof Discount.DiscountEntity) {
                imagePath = ((Discount.DiscountEntity) object).getImgPathOnSD(mContext);
            } else if (object instanceof Event.EventEntity) {
            	imagePath = ((Event.EventEntity) object).getImgPathOnSD(mContext);
            } else
            	return;
            imageLoader.displayImage("file://"+ imagePath, viewHolder.imageView, options);

        }

        private static class ViewHolder {
            TextView textTitle;
            TextView textDescription;
            ImageView imageView;
        }
        
    } 
    
}
