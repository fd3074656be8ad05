/*
 * Shows facilities as a grid of tiles, four to a row, built from facilities JSON loaded through
 * Global. Tapping a tile opens a popup with that facility's title, HTML description and image, and
 * swipes or sideways scrolls inside the popup step to the neighbouring facility. The shared
 * activePopup index is written by the tile listener and by card navigation, and read by the
 * show-on-map click to open PlanActivity with the facility's shop or point as JSON. Back first
 * closes an open popup and otherwise defers to QuitButton.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import pl.alsaZa.shopcenter.entity.Facilities;
import pl.alsaZa.shopcenter.entity.Facilities.FacilitiesEntity;
import pl.alsaZa.shopcenter.entity.Point;
import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.entity.Shop.ShopEntity;
import pl.alsaZa.shopcenter.layout.OnFlingGestureListener;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;
import pl.alsaZa.shopcenter.layout.VerticalScrollView;
import pl.alsaZa.shopcenter.layout.text_view.LatoLight;

public class FacilitiesActivity extends Activity {

    /**
     * Replaced by a new window on every card change and stays null until the first tile tap, so
     * every use checks for null first.
     */
    private PopupWindow popupMessage;
    private Facilities mFacilities;
    /**
     * Index into the facilities list of the facility in the popup; it starts at 0 and is read by
     * the show-on-map branch of onClick.
     */
    int activePopup;
    /**
     * Created in init; onBackPressed lets the activity close only when click() returns true.
     */
    QuitButton quitButton;
    /**
     * Set to this in init before addElements, so the listener can pass a context to
     * getImgPathOnSD.
     */
    private Activity activity=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onDestroy() {
        mAdapter.finishDialog();
        // An open facility popup closes with the activity.
        if (popupMessage != null)
            popupMessage.dismiss();
        super.onDestroy();
    }

    /**
     * Handles two view ids; the show-on-map case relies on activePopup already pointing at the
     * facility in the popup.
     */
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.actionbar_default_info:
                Intent i = new Intent(v.getContext(), InfoActivity.class);
                startActivity(i);
                // Finishes this activity after starting InfoActivity, so Back from the info screen
                // does not return here.
                finish();
                break;
            case R.id.facilities_show_on_map:
            	// If no tile has been tapped yet, activePopup is 0 and this is the first facility.
            	FacilitiesEntity choiceItem = mFacilities.getFacilities(activePopup);
            	Gson gson=new Gson();
            	SharedPreferences settings = getApplicationContext().getSharedPreferences("entity", MODE_PRIVATE);
            	// A shop location takes priority over a point when both are set; with neither set
            	// nothing starts, and initPopup hides this button in that case.
            	if (choiceItem.getLocation().getShop()!=null){
            		
            		// The shop list comes from the "entity" preferences under the key "shop", and
            		// the facility's shop id selects one entry to pass on.
            		String jsonShop = settings.getString("shop", "");
            		Shop shops = gson.fromJson(jsonShop, Shop.class);
        			ShopEntity s = shops.getShop(choiceItem.getLocation().getShop());
        			
        			Intent iPlan = new Intent(getApplicationContext(), PlanActivity.class);
        			iPlan.putExtra("shop", gson.toJson(s));
        			startActivity(iPlan);
        			
            	}else if (choiceItem.getLocation().getPoint()!=null){
            		
            		// Point data is loaded through Global rather than read from the preferences
            		// directly as the shop list is.
            		String jsonPoint=Global.getJsonEntity("point_on_map", this);
        			Point point_on_map = gson.fromJson(jsonPoint, Point.class);
        			
        			Intent iPoint = new Intent(getApplicationContext(), PlanActivity.class);
        			iPoint.putExtra("point", gson.toJson(point_on_map.getPoint(choiceItem.getLocation().getPoint())));
        			startActivity(iPoint);
        			
            	}
            	Log.d("pager", "show_on_map");
            	break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the popup if it is showing and resets quitButton, so one press only closes
        // the card; otherwise QuitButton decides whether the activity closes.
        if(popupMessage != null){
            if(popupMessage.isShowing()){
                popupMessage.dismiss();
                quitButton.clear();
            }else{
                if(quitButton.click())
                    super.onBackPressed();
            }
        }else{
            if(quitButton.click())
                super.onBackPressed();
        }

    }

    /**
     * Built as a field initializer, so it exists before onCreate and is usable in init and
     * onDestroy.
     */
    private ToolbarAdapter mAdapter = new ToolbarAdapter(this, 4);

    /**
     * The order matters: the layout must be set before findViewById, and mFacilities and activity
     * must be set before addElements reads them.
     */
    private void init() {
        quitButton = new QuitButton();
        setContentView(R.layout.activity_facilities_list);

        HorizontalListView listview = (HorizontalListView) findViewById(R.id.toolbar);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.click(view);
            }
        });

        String json=Global.getJsonEntity("facilities", this);
        Gson gson=new Gson();
        mFacilities = gson.fromJson(json, Facilities.class);
        activity=this;
        addElements();

    }

    /**
     * Starts a new TableRow every fourth tile and adds the previous row at that point, then adds
     * the last row after the loop. For example, 10 facilities give rows added at i = 4 and i = 8,
     * then a final row of 2 tiles. Each row has weight 1, so rows share the table height equally.
     */
    private void addElements() {
        TableLayout table = (TableLayout) findViewById(R.id.activity_facilities_table);
        int i = 0;
        TableRow row = null;
        int width = Global.getScreenWidth(this);


        // Each cell takes a quarter of the screen width. For example, at 720 px a cell is 180 px,
        // and the icon is padded by 180 * 0.2 = 36 px on each side.
        TableRow.LayoutParams rp = new TableRow.LayoutParams(width / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (FacilitiesEntity f : mFacilities.getFacilities()) {

            if (i % 4 == 0) {
                if (row != null) table.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                row = new TableRow(this);
            }

            LinearLayout linear = new LinearLayout(this);
            linear.setLayoutParams(rp);
            linear.setOrientation(LinearLayout.VERTICAL);
            int padding = 3;
            linear.setPadding(padding, padding, padding, padding);
            // The list index stored here is how a tap finds its facility in mOnClickListener.
            linear.setTag(R.id.click_facilities,i);
            linear.setOnClickListener(mOnClickListener);

            ImageView imageView = new ImageView(this);
            // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves
            // the tile without an icon.
            imageView.setImageBitmap(BitmapFactory.decodeFile(f.getImgPathOnSD(activity)));
            // The icon takes 0.6 of the cell height and the label below takes 0.4.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f));
            int paddingImage=(int) (width/4*0.2);
            imageView.setPadding(paddingImage, 0, paddingImage, 0);
            imageView.setAdjustViewBounds(true);
            linear.addView(imageView);



            LatoLight textView = new LatoLight(this, null, R.attr.facilities_style);
            // That one name gets 10sp text; every other name gets 11sp.
            if(f.getName().equals("Kinderplaneta"))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            else textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

            textView.setText(f.getName());
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
            linear.addView(textView);



            row.addView(linear);
            i++;

        }
        table.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));


    }

    /**
     * Handles tile taps and owns the popup building and card navigation, keeping the previous
     * index for choosing the slide animation.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Previous card index; it is 0 until the first tap, which copies the tapped index in so
        // the first popup uses the forward animation.
        int oldPopoup;
        @Override
        public void onClick(View v) {
            activePopup=(Integer)v.getTag(R.id.click_facilities);
            if(oldPopoup==0) oldPopoup=activePopup;
            FacilitiesEntity choiceItem=mFacilities.getFacilities(activePopup);
            Boolean onMap=true;
            // The map button is offered unless the location has neither a point nor a shop.
            if((choiceItem.getLocation().getPoint()==null)&&(choiceItem.getLocation().getShop()==null)){
            	onMap=false;
            }
            initPopup(choiceItem.getName(), choiceItem.getDescription(), choiceItem.getImgPathOnSD(activity),onMap);
        }
        
        // Closes any popup still showing before building a fresh one from the facilities_detail
        // layout.
        private void initPopup(String title,String description,String image,Boolean onMap){
        	if(popupMessage !=null && popupMessage.isShowing())
                popupMessage.dismiss();
            
            View textEntryView = getLayoutInflater().inflate(R.layout.facilities_detail, null);
            LinearLayout popup = (LinearLayout) textEntryView.findViewById(R.id.facilities_popoup_root);
            // Looked up in the activity layout, not the popup; its on-screen rectangle gives the
            // popup's size and position.
            ScrollView listView = (ScrollView) findViewById(R.id.popoup_scroll_id);
            Rect rectangle=Global.locateView(listView);
            // A right-to-left fling goes to the previous card and left-to-right to the next. The
            // lower bound is checked here and the upper bound in clickCards.
            popup.setOnTouchListener(new OnFlingGestureListener() {
                public void onRightToLeft() {
                    if (activePopup>0) {
                        clickCards(activePopup - 1);
                    }
                }

                public void onLeftToRight() {
                    clickCards(activePopup + 1);
                }

                public void onBottomToTop() { }

                public void onTopToBottom() { }

                public void onClick() { }
            });

            VerticalScrollView scrollview=(VerticalScrollView)textEntryView.findViewById(R.id.facilities_popoup_scroll_id);
            scrollview.addChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Float x= (Float) evt.getOldValue();
                    Float y= (Float) evt.getNewValue();

                    double limit=1.2;
                    // A scroll counts as a card swipe only when the old-value delta is more than
                    // 1.2 times the new-value delta. For example, 30 against 20 switches cards,
                    // but 20 against 20 does not. A delta above 10 goes back one card and one
                    // below -10 goes forward; from -10 to 10 does nothing.
                    if(Math.abs(x)>limit*Math.abs(y)){
                        if(x>10f) {
                            if (activePopup>0) {
                                clickCards(activePopup - 1);
                            }
                        }
                        else if(x<-10f){
                            clickCards(activePopup + 1);
                        }
                    }
                }
            });
            // Asks parent views not to take over the popup scroll view's touch events, so its
            // scroll changes reach the listener above.
            scrollview.requestDisallowInterceptTouchEvent(true);
            
            // The popup's height matches the on-screen height of the popoup_scroll_id view, and it
            // is shown at that view's top-left corner, so it covers exactly that area.
            popupMessage = new PopupWindow(
                    popup, ViewGroup.LayoutParams.MATCH_PARENT,
                    rectangle.bottom-rectangle.top
            );

            popupMessage.setContentView(popup);
            // Hides the show-on-map row for facilities with no shop or point.
            if(onMap==false){
            	LinearLayout showOnMap = (LinearLayout) textEntryView.findViewById(R.id.facilities_show_on_map);
            	showOnMap.setVisibility(View.GONE);
            }

            TextView textview_title = (TextView) textEntryView.findViewById(R.id.facilities_popoup_title);
            textview_title.setText(title);

            // Init WebView to load description
            WebView mWebView = (WebView) textEntryView.findViewById(R.id.facilities_popoup_description);
            // The description is wrapped as HTML at 14f and loaded with a null base URL.
            String tekst = Global.buildHtmlCode(description, 14f);
            mWebView.setBackgroundColor(Color.parseColor("#3f3f3f"));
            mWebView.loadDataWithBaseURL(null, tekst, "text/html", "UTF-8", null);

            ImageView imageView_image = (ImageView) textEntryView.findViewById(R.id.facilities_popoup_image);
            // Falls back to the discount_error drawable when the image file cannot be decoded.
            Bitmap bitmap=BitmapFactory.decodeFile(image);
            if(bitmap==null)
                bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.discount_error);
            imageView_image.setImageBitmap(bitmap);

            // Moving to the same or a higher index uses the forward animation, and a lower index
            // uses the reverse one; for example, 3 to 2 uses PopupWindowAnimationPrev.
            if(activePopup>=oldPopoup)
                popupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
            else popupMessage.setAnimationStyle(R.style.PopupWindowAnimationPrev);

            // Recorded before showing, so the next change compares against this card.
            oldPopoup=activePopup;
            popupMessage.showAtLocation(listView, Gravity.TOP, rectangle.left, rectangle.top);
        	
        }

        // Indexes outside 0 to size minus 1 are ignored, so swiping past either end does nothing.
        // activePopup is set before initPopup so the map button acts on the new card.
        public void clickCards(int item){
            if(item>=0 && item<mFacilities.getFacilities().size()){
                FacilitiesEntity choiceItem=mFacilities.getFacilities(item);
                activePopup=item;
                Boolean onMap=true;
                if((choiceItem.getLocation().getPoint()==null)&&(choiceItem.getLocation().getShop()==null)){
                	onMap=false;
                }
                initPopup(choiceItem.getName(), choiceItem.getDescription(), choiceItem.getImgPathOnSD(activity),onMap);
            }
        }
    };

}
