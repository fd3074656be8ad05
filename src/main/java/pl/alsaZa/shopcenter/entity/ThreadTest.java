/*
 * Renders a level of the shop-centre plan in the background. Shop outlines are filled in their
 * category colour and point icons are placed on top, and the bitmap goes to a listener. One
 * constructor takes category view ids and points. The other takes a single shop. Both compute
 * scale factors in getScale first. doInBackground builds outline paths from the stored shop JSON,
 * drawCategory paints them, and onPostExecute passes the bitmap, possibly null, to the listener.
 */
package pl.alsaZa.shopcenter.entity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import pl.alsaZa.shopcenter.Global;
import pl.alsaZa.shopcenter.R;
import pl.alsaZa.shopcenter.entity.struct.Coords;

import uk.co.senab.photoview.DrawOptions;
import uk.co.senab.photoview.PhotoView;

public class ThreadTest extends AsyncTask<String, Void, String> {
	/**
	 * Indexed by currentId + 1, so level -1 maps to the first image and levels 0 to 2 to the
	 * following ones.
	 */
	private static int[] lvlShopCenter = new int[]{R.drawable.shopcenter_plan_lvl_underground,R.drawable.shopcenter_plan_lvl0, R.drawable.shopcenter_plan_lvl1, R.drawable.shopcenter_plan_lvl2};
	Bitmap bitmap;
    private PropertyChangeListener listener;
    Boolean success = false;
    PhotoView photo;
    Context context;
    int currentId;
    float xImage, yImage;
    List<String> categoryList;
    
    public Boolean isSuccess() {
		return success;
	}

	Shop.ShopEntity shop;

    List<PointEntity> selectPointOnMap;
    
    /**
     * Turns each category view id into its lowercase name, which doInBackground matches against
     * shop categories.
     */
    public ThreadTest(PhotoView _photo, List<Integer> _resId, Context _context, int _currentId, List<PointEntity> _selectPointOnMap){
    	  photo = _photo;
    	  selectPointOnMap = _selectPointOnMap;
          context = _context;
          currentId = _currentId;
          categoryList  = new ArrayList<String>();
          // Runs after context is assigned, because getScale decodes a resource through it.
          getScale(currentId);
          
          for(Integer s : _resId){
        	  categoryList.add(Category.getNameByViewIdPlan(s, context));
          }
          
    }
    
	/**
	 * Decodes the level-1 plan, or the level-0 plan for any other level, at inSampleSize 2. It
	 * doubles the size back and divides by 3000 and by 1078 or 1028; the results scale stored
	 * coordinates to pixels. Example: a 1500×539 decode gives 3000×1078, so xImage = 1.0 and
	 * yImage = 1.0.
	 */
	public void getScale(int currentLvl){
		float correctX = 3000;
		float correctY;
		if(currentLvl==1){
			correctY = 1078;
		}else{
			correctY = 1028;
		}
		

	    int x,y;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 2;
		if(currentLvl ==1){
        	Bitmap b = BitmapFactory.decodeResource( context.getResources(), R.drawable.shopcenter_plan_lvl1,o);
		    x = b.getWidth();
		    y = b.getHeight();
		}else{
        	Bitmap b = BitmapFactory.decodeResource( context.getResources(), R.drawable.shopcenter_plan_lvl0,o);
		    x = b.getWidth();
		    y = b.getHeight();
		}

		// the plan was decoded at half size
		x = x * 2 ; 
		y = y * 2 ;
		
		xImage = x / correctX;
		yImage = y / correctY;

	}
	
	/**
	 * Single-shop mode stores a colour string in categoryList. doInBackground takes the shop
	 * branch here and never reads that list, and the empty point list means no icons are drawn.
	 */
	public ThreadTest(PhotoView photo, Context context, int currentId, Shop.ShopEntity shop){
		this.photo = photo;
		this.context = context;
		this.currentId = currentId;
		this.shop = shop;
        selectPointOnMap  = new ArrayList<PointEntity>();
		categoryList = new ArrayList<String>();		
		categoryList.add(Category.getColorByName(shop.getCategory(), this.context));
		getScale(this.currentId);
	}
	
	
	
	/**
	 * Splits on commas and truncates each float toward zero. For example, "12.7,40" gives [12,
	 * 40], and a non-numeric part throws NumberFormatException.
	 */
	private List<Integer> convertStringToArray(String input){
		List<Integer> result = new ArrayList<Integer>();
		for(String s : input.split(",")){
			int i = (int) Float.parseFloat(s);
			result.add(i);
		}		
		return result;
	}


	@Override
	protected String doInBackground(String... params) {
        List<DrawOptions> draw = new ArrayList<DrawOptions>();

        	Gson gson = new Gson();
    		// Loads the full shop list from stored JSON on each run.
    		Shop s = gson.fromJson(Global.getJsonEntity("shop", context.getApplicationContext()), Shop.class);
    		
    		
    		// Draws this one shop whatever its level.
    		if(shop != null){

    			List<Integer> xList = convertStringToArray(shop.getCoords().getX());
    			List<Integer> yList = convertStringToArray(shop.getCoords().getY());				    		

    			Path wallpath = new Path();
    			wallpath.reset();
				// The first vertex starts the path and the rest are joined by lines. The x and y
				// lists pair up by index, so y needs at least as many values as x.
				float start = xList.get(0);
    			wallpath.moveTo(start * xImage, yList.get(0) * yImage);
    			for (int i = 1; i < xList.size(); i++) {
    				float end = xList.get(i);
    				wallpath.lineTo(end * xImage, yList.get(i) * yImage);
    			}
    			draw.add(new DrawOptions( wallpath, Category.getColorByName(shop.getCategory(), context)));

    		}else{
    		
                    for (Shop.ShopEntity shop : s.getShop()) {
                    	// Keeps only shops whose first level is the current one and whose category
                    	// string is in categoryList, compared with exact, case-sensitive equals.
                    	if(shop.getLevel()[0] == currentId){

                    	
                    		if(categoryList.contains(shop.getCategory()) ){

        		    			List<Integer> xList = convertStringToArray(shop.getCoords().getX());
        		    			List<Integer> yList = convertStringToArray(shop.getCoords().getY());				    		

        		    			Path wallpath = new Path();
        		    			wallpath.reset();
        						float start = xList.get(0);
        		    			wallpath.moveTo(start * xImage, yList.get(0) * yImage);
        		    			for (int i = 1; i < xList.size(); i++) {
        		    				float end = xList.get(i);
        		    				wallpath.lineTo(end * xImage, yList.get(i) * yImage);
        		    			}
        		    			draw.add(new DrawOptions( wallpath, Category.getColorByName(shop.getCategory(), context)));	

        					}

                    	}
                    }
            }

            success = true;	

            // With nothing to draw, success stays false and bitmap stays null, which the listener
            // then receives.
            if (draw.isEmpty() && selectPointOnMap.isEmpty()){
            	success = false;
            	
            }else{
            	bitmap = drawCategory(draw);

            }
    	
    		
        return null;

	}
    
    /**
     * Paints every outline onto a copy of the level plan, then places each point's icon, decoded
     * at half size from its path on storage. The icon's top-left corner goes at the scaled first x
     * and y of each coordinate on the current level.
     */
    public Bitmap drawCategory(List<DrawOptions> drawOptions){
		Resources res = context.getResources();

        BitmapFactory.Options o = new BitmapFactory.Options();

        o.inSampleSize = 2;
        Bitmap levelBitmap = BitmapFactory.decodeResource( res, lvlShopCenter[currentId+1]);
        // Canvas needs a mutable bitmap, so the decoded plan is copied with mutable set to true.
        Bitmap bmp = levelBitmap.copy( levelBitmap.getConfig(), true);
        Canvas canvas = new Canvas(bmp);
        
		for (DrawOptions drawOption : drawOptions) {
			Paint currentPaint = new Paint();
			currentPaint.setColor(Color.parseColor(drawOption.getColor()));
			currentPaint.setStyle(Paint.Style.FILL);

			canvas.drawPath(drawOption.getWallpath(), currentPaint);
		}    
		
		
		for (DrawOptions drawOption : drawOptions) {
			Paint currentPaint = new Paint();
			currentPaint.setColor(Color.parseColor(drawOption.getColor()));
			currentPaint.setStyle(Paint.Style.FILL);

			canvas.drawPath(drawOption.getWallpath(), currentPaint);
		}
		
		for(PointEntity point : selectPointOnMap){
			String pathImage = point.getImageNormalPathOnSD(context);
			Bitmap bitmapPoint = BitmapFactory.decodeFile(pathImage, o);
			
			for(Coords coord : point.getCoords()){
				if(coord.getLevel() == currentId){
	    			float startX = convertStringToArray(coord.getX()).get(0) * xImage;
	    			float startY = convertStringToArray(coord.getY()).get(0) * yImage;		
	                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	                canvas.drawBitmap(bitmapPoint, startX, startY, paint);
					
				}
			}

		}

		canvas.save();

		return bmp;
		
    }

	/**
	 * The event comes from this task under "bitmap", with a null old value.
	 */
	private void notifyListeners() {
		if (listener != null) {
			listener.propertyChange(new PropertyChangeEvent(this, "bitmap", null, bitmap));
		}
	}

	public void addChangeListener(PropertyChangeListener newListener) {
		listener = newListener;
	}
	

	/**
	 * Runs on the UI thread after doInBackground and notifies the listener whether or not drawing
	 * succeeded.
	 */
	@Override
	protected void onPostExecute(String result) {		
		   System.gc(); 
		   notifyListeners();	
		
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		
	}


	
	@Override
	protected void onPreExecute() {		
	}


}
