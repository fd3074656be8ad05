/*
 * Shows a news feed as a list of cards: a download task fetches the feed named by a string
 * resource, and on success each item becomes a card with swipe-to-dismiss and a bottom-in
 * animation, while on failure a retry or cancel dialog appears. Tapping a card opens a popup over
 * the list with the full title, description and image, and horizontal swipes in that popup step to
 * the neighbouring card. onCreate only sets the layout and posts init, which builds the image
 * loader, toolbar and error dialog before the first download. The back key closes an open popup
 * before QuitButton decides whether to leave.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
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
import java.util.List;

import org.mcsoxford.rss.MediaThumbnail;
import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;

import pl.alsaZa.shopcenter.download.RssDownloaderTask;
import pl.alsaZa.shopcenter.layout.OnFlingGestureListener;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;
import pl.alsaZa.shopcenter.layout.VerticalScrollView;

public class CultureRSSGoogleCardsActivity extends Activity implements OnDismissCallback {

    Activity activity;
    QuitButton quitButton;
    Context mContext;
    private GoogleCardsAdapter mGoogleCardsAdapter;
    /**
     * The single detail popup; initPopup dismisses and replaces it each time a card is opened, so
     * at most one is on screen.
     */
    private PopupWindow mPopupMessage;
    /**
     * Static so the static nested adapter can read it; it is built in init, before any download
     * completes and any card or popup loads an image.
     */
    static DisplayImageOptions options;
    /**
     * Adapter index of the card shown in the popup; the swipe handlers read it when they fire to
     * choose the card before or after it.
     */
    private int activePopup = 0;
    ToolbarAdapter            mAdapter = new ToolbarAdapter(9);


    @Override
    public void onDestroy(){
        // The toolbar adapter's dialog and any card popup are closed before the activity is torn
        // down.
        mAdapter.finishDialog();
        if (mPopupMessage != null)
            mPopupMessage.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.activity_googlecards);
        // The Handler is bound to the main thread, so init runs there later, after onCreate has
        // returned.
        Handler myHandler = new Handler();
        myHandler.post(new Runnable() {
            public void run() {
                init();
            }

        });
    }


    public void initToolbar() {
        HorizontalListView listview = (HorizontalListView)findViewById(R.id.toolbar);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                mAdapter.click(view);
            }


        });
    }

    /**
     * Starts activity from Toolbar
     * @param v is clicked Toolbar view
     */
    public void onClick(View v) {

        Intent i;

        // Only the info toolbar view reacts: it opens InfoActivity and finishes this activity; any
        // other view id is ignored.
        switch (v.getId()) {
            case R.id.actionbar_default_info:
                i = new Intent(v.getContext(), InfoActivity.class);
                startActivity(i);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the back key first and resets the quit button; only with no popup
        // showing does quitButton.click() decide, and a true result closes the activity.
        if (mPopupMessage != null) {
            if (mPopupMessage.isShowing()) {
                mPopupMessage.dismiss();
                quitButton.clear();
            } else if (quitButton.click())
                super.onBackPressed();
        } else if (quitButton.click())
            super.onBackPressed();
    }

    
    private void init() {
        activity = this;
        quitButton = new QuitButton();

        // The same drawable covers loading, an empty URI and a failed load, so cards and the popup
        // always show an image; for example the empty string clickCards passes for an item without
        // a thumbnail shows this drawable.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.kulturalne)
        .showImageForEmptyUri(R.drawable.kulturalne)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .showImageOnFail(R.drawable.kulturalne)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
 
        initToolbar();

        
        // Configures the ImageLoader singleton that the adapter and popup both use; LIFO order
        // loads the most recently requested images first, which favours the rows being scrolled
        // to.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .memoryCache(new WeakMemoryCache())
        .threadPoolSize(5)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .writeDebugLogs() 
        .build();

        ImageLoader.getInstance().init(config);
        
        // Built once and reused for every failed download; it can't be cancelled, so the user must
        // choose to retry, which starts a fresh download, or to finish the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Błąd podczas pobierania")
               .setCancelable(false)
               .setPositiveButton("Ponów", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                       startDownload();
                   }
               }).setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                		   dialog.cancel();
                       CultureRSSGoogleCardsActivity.this.finish();
                   }
               });
         alert = builder.create();
         
        startDownload();
    }
    
    /**
     * Each call makes a new task, so a retry never reuses the failed one; the listener hands the
     * event's new value to completeDownload, where null means the download failed.
     */
    public void startDownload(){
        RssDownloaderTask rss = new RssDownloaderTask(CultureRSSGoogleCardsActivity.this);
        rss.execute(getString(R.string.rss_adress));
        
        rss.addChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                completeDownload(event.getNewValue());
            }
        });
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void completeDownload(Object value){
        
        // A non-null value is cast to the feed and turned into cards; null shows the retry dialog
        // on the UI thread.
        if(value!=null){
    	RSSFeed feed = (RSSFeed) value;
    	
        ListView listView = (ListView) findViewById(R.id.activity_googlecards_listview);
        // A new adapter is created for each successful download, so the list shows only the latest
        // feed.
        mGoogleCardsAdapter = new GoogleCardsAdapter(mContext);
        
        List<RSSItem> items = feed.getItems();

        // Move the <img> embedded in the description into a thumbnail
        for (RSSItem item : items) {
            item.setTitle(item.getTitle().trim());
            
            String des = item.getDescription().trim();
            // end is only used when an image tag was found, so its value for a missing tag does
            // not matter.
            int start = des.indexOf("<img");
            int end = des.indexOf(">", start);
            
            // The description's leading image becomes the item's thumbnail. For example, `<img
            // src="a.jpg"/>Hello` (or `<img src="a.jpg" />Hello`, `<img src="a.jpg">Hello`) yields
            // the thumbnail a.jpg and the description "Hello". The URL starts 5 characters after
            // `src="` and ends at the next `"`, and the text after the tag's `>` is kept.
            if(start>-1){
                start = des.indexOf("src=\"");
                MediaThumbnail thumbnail = new MediaThumbnail(Uri.parse(des.substring(start+5, des.indexOf("\"", start+5)).trim()), 0, 0);
                item.addThumbnail(thumbnail);
                item.setDescription(des.substring(end+1).trim());
            }
        }
        
        mGoogleCardsAdapter.addAll(items);
        
        // Wrapping order: cards adapter, then the swipe-dismiss adapter that reports removals to
        // onDismiss, then the animation adapter that the list view actually holds.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(new SwipeDismissAdapter(mGoogleCardsAdapter,this));
        swingBottomInAnimationAdapter.setInitialDelayMillis(300);

        // The animation adapter needs the list view itself to animate rows as they appear.
        swingBottomInAnimationAdapter.setAbsListView(listView);

        listView.setAdapter(swingBottomInAnimationAdapter);
        
        // The wrappers add no rows of their own, so the clicked position is also the index into
        // the cards adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View listView, int position, long id) {
                clickCards(position);
            }
        });
        } else runOnUiThread(new Runnable() {

            @Override
            public void run() {
                alert.show();
            }
        });
    }

    /**
     * Replaces any open popup with a fresh one sized and placed over the list view's screen
     * rectangle, then fills it with the given texts and loads the image through the shared
     * options.
     */
    private void initPopup(String title, String description, String image, String from){

        if(mPopupMessage!=null)
        if(mPopupMessage.isShowing()){
            mPopupMessage.dismiss();
        }
        
        View textEntryView = getLayoutInflater().inflate(R.layout.rss_detail, null); 
        LinearLayout popup = (LinearLayout) textEntryView.findViewById(R.id.activity_start_popoup_root); 
        final ListView listView = (ListView) findViewById(R.id.activity_googlecards_listview);
        Rect rectangle = Global.locateView(listView);
        
      // Right-to-left goes to the previous card, but never below index 0; left-to-right asks for
      // the next one, and clickCards ignores an index past the end.
      popup.setOnTouchListener(new OnFlingGestureListener() {

            @Override
            public void onRightToLeft() {
                if(activePopup>0)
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
        
        // Horizontal swipe inside the scroll view switches to the previous/next card
        scrollview.addChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                Float x = (Float) event.getOldValue();
                Float y = (Float) event.getNewValue();

                // Only a mainly horizontal move longer than 50 counts. For example x=80, y=40: 80
                // > 52 and 80 > 50, and x is positive, so the previous card opens; x=60, y=50
                // fails 60 > 65 and is ignored.
                if(Math.abs(x)>1.3*Math.abs(y) && Math.abs(x)>50){
                    if(x>10.0F){
                        if(activePopup>0)
                             clickCards(activePopup-1);
                    } else if(x<10.0F) {
                        clickCards(activePopup+1);
                    }
                }
            }
        });

        // The height equals the list view's on-screen height, so the popup covers the list but not
        // the toolbar above it.
        mPopupMessage = new PopupWindow( popup, ViewGroup.LayoutParams.MATCH_PARENT, rectangle.bottom-rectangle.top );
        mPopupMessage.setContentView(popup);

        TextView textview_title = (TextView)textEntryView.findViewById(R.id.popoup_title);
        textview_title.setText(title);
        
        TextView textview_description = (TextView)textEntryView.findViewById(R.id.popoup_description);
        textview_description.setText(description);
        
        ImageView imageView_image = (ImageView)textEntryView.findViewById(R.id.popoup_image);

        ImageLoader.getInstance().displayImage(image, imageView_image, options);
        
        TextView textview_from = (TextView)textEntryView.findViewById(R.id.popoup_from);
        textview_from.setText(from);
        
        mPopupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
        mPopupMessage.showAtLocation(listView, Gravity.TOP, rectangle.left, rectangle.top);
        
    }
    
    /**
     * Opens the popup for the card at the given index; an index out of range returns before
     * anything changes, which is how swipes past either end stop.
     */
    private void clickCards(int item){
        
        RSSItem rssItem = (RSSItem) mGoogleCardsAdapter.getClickedItem(item);
        if(rssItem==null)
            return;

        String image = "";

        if(rssItem.getThumbnails()!=null && !rssItem.getThumbnails().isEmpty()){
            image =rssItem.getThumbnails().get(0).toString();
        }
        initPopup(rssItem.getTitle(),rssItem.getDescription(), image,"Źródło : krakow.naszemiasto.pl");
        // Set after the popup is built; the swipe handlers created in initPopup read it only when
        // they fire, so they see this new value.
        activePopup = item;
    }
    
    @Override
    public void onDismiss(AbsListView listView, final int[] reverseSortedPositions) {
        // Positions arrive sorted from highest to lowest, so removing one does not shift those
        // still to remove; for example [5, 2] removes 5 and then 2.
        for (int position : reverseSortedPositions) {
            mGoogleCardsAdapter.remove(position);
        }
    }

    /**
     * Created in init and shown by completeDownload whenever a download returns null.
     */
    AlertDialog alert;

    
    /**
     * Static, so it reaches the display options only through the outer static field; items are
     * stored as a raw type and cast to RSSItem when read.
     */
    private static class GoogleCardsAdapter<T> extends ArrayAdapter<T> {

        private Context mContext;
        ImageLoader imageLoader;
        
        /**
         * Clearing is final for this adapter: it drops the context getView inflates with and
         * destroys the ImageLoader singleton that init configured and the popup also uses.
         */
        @Override
        public void clear(){
            mContext = null;
            imageLoader.destroy();
            super.clear();
        }

        /**
         * Returns null instead of throwing when the index is out of range; with 10 items, both 10
         * and -1 give null.
         */
        public T getClickedItem(int position){
            if(mItems.size()>position && position>=0){
            return mItems.get(position);
            }
            else
                return null;
        }
        
        public GoogleCardsAdapter(Context context) {
            super();
            this.mContext = context;
            imageLoader = ImageLoader.getInstance();

        }

        /**
         * Keeps a row's child views so a recycled row skips the findViewById lookups.
         */
        private static class ViewHolder {
            TextView textTitle;
            TextView textDescription;
            ImageView imageView;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder viewHolder;
            // A new row is inflated and its holder stored as the tag only when the list has no
            // recycled view to reuse.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.activity_googlecards_card, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textTitle = (TextView) view.findViewById(R.id.activity_googlecards_card_title);
                viewHolder.textDescription = (TextView) view.findViewById(R.id.activity_googlecards_card_description);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.activity_googlecards_card_imageview);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            RSSItem rssItem = (RSSItem)mItems.get(position);
            
            // The card shows shortened text via Global.catString, with limits of 40 for the title
            // and 100 for the description; the popup shows the full text.
            viewHolder.textTitle.setText(Global.catString(rssItem.getTitle().trim(), 40));
            viewHolder.textDescription.setText(Global.catString(rssItem.getDescription().trim(), 100));
            String image = "brak";

            // An item with no thumbnail passes a fixed non-URL string to the image loader instead.
            if(rssItem.getThumbnails().size()>0)
            image =rssItem.getThumbnails().get(0).toString();
            
            imageLoader.displayImage(image, viewHolder.imageView, options);

            
            return view;
        }
    }

}
