/*
 * Lists the shops in two views switched by a ViewFlipper: a list grouped by category, built from a
 * sorted copy of the visible shops, and a list sectioned by the first letter of each name.
 * onCreate runs init, initSlider and initToolbar to wire the views, then loads the "shop" JSON and
 * builds both sectioned adapters. Typing in either search field calls findShop, which fills the
 * matching adapter with Shop.getShopByCriterion results and puts a fresh section adapter on its
 * list. Two tab buttons toggle the flipper on tap or fling, with a width animation. The category
 * buttons in onClick scroll the category list to a category's header row and show flipper child 2.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.mobsandgeeks.adapters.Sectionizer;
import com.mobsandgeeks.adapters.SimpleSectionAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;

import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.entity.Shop.ShopEntity;
import pl.alsaZa.shopcenter.layout.OnFlingGestureListener;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ResizeWidthAnimation;
import pl.alsaZa.shopcenter.layout.ShopListAdapter;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;

public class ShopListActivity extends Activity{

	/**
	 * Full parsed data; getShop() backs the alphabetical list and getShopByCriterion backs both
	 * searches.
	 */
	private Shop shop;
	private ToolbarAdapter mAdapter = new ToolbarAdapter(this, 2);
	EditText editText;
	EditText editTextCategory;
	ListView categoryListView;
	QuitButton quitButton;
	ShopListAdapter adapterCategory;
	ShopListAdapter adapterAlphabetically;
	TextView left;
    TextView right;
	/**
	 * Base for the index arithmetic in getPositionByCategory and howManyJumpByCategory; the rows
	 * those return are right only while the category list shows these shops in this order.
	 */
	ArrayList<ShopEntity> shopCategory;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_activity);
		
		init();
		initSlider();
		initToolbar();
		
		Gson gson = new Gson();
		String jsonShop = Global.getJsonEntity("shop", getApplicationContext());
		shop = gson.fromJson(jsonShop, Shop.class);
		// Sorting a copy of the visible shops (the rows the adapter shows) leaves shop.getShop() in
		// its own order for the alphabetical list.
		shopCategory = new ArrayList<ShopEntity>(Shop.removeInvisibleShop(shop.getShop()));
		// Section titles come from getCategory, and the header offset counts one header at each
		// change of category between neighbours, so this sort must keep each category's shops next
		// to each other.
		Collections.sort(shopCategory);
		adapterCategory = new ShopListAdapter(this, shopCategory);
		
		SimpleSectionAdapter<ShopEntity> sectionedAdapter =
			    new SimpleSectionAdapter<ShopEntity>(getApplicationContext(), adapterCategory, 
		        R.layout.section_header,
		        R.id.section_text, new Sectionizer<ShopEntity>() {
			        @Override
			        public String getSectionTitleForItem(ShopEntity instance) {
			            return instance.getCategory();
			        }
			    });
		
			categoryListView = (ListView) findViewById(R.id.list_category);
			categoryListView.setAdapter(sectionedAdapter);
		
		
		// Uses the shop list as stored, with no sort here; the sections are keyed on the first
		// character of each name.
		adapterAlphabetically = new ShopListAdapter(this, shop.getShop());
		SimpleSectionAdapter<ShopEntity> sectionedAdapterAlphabetically =
			    new SimpleSectionAdapter<ShopEntity>(getApplicationContext(), adapterAlphabetically, 
		        R.layout.section_header,
		        R.id.section_text, new Sectionizer<ShopEntity>() {
			        @Override
			        public String getSectionTitleForItem(ShopEntity instance) {
			            return instance.getName().substring(0, 1);
			        }
			    });
		
		ListView alphabeticallyListView = (ListView) findViewById(R.id.list);
		alphabeticallyListView.setAdapter(sectionedAdapterAlphabetically);
	
	}
	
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
	/**
	 * Wires both search fields; this runs before the adapters exist, which their watchers use only
	 * once the text changes.
	 */
	public void init() {
		quitButton = new QuitButton();
		editText = (EditText) findViewById(R.id.shop_list_search_edittext);
		editText.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clears the field only while it still holds the search hint text; returning false
				// lets the EditText still handle the touch.
				if(editText.getText().toString().equals(getString(R.string.search)))
					editText.setText("");
				return false;
			}
			
		});
		editText.addTextChangedListener(new TextWatcher() {
		    

			// True while findShop runs, so an afterTextChanged fired during that call returns
			// without searching again.
			private Boolean flag = false;
			
			
		    @Override
		    public void onTextChanged(CharSequence s, int start,
		                              int before, int count) {
		    	
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,
		                                  int count, int after) {
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	
		    	if(!flag) {
		    		flag = true;
		    		// false selects the alphabetical list.
		    		findShop(s.toString(), false);
		            flag = false;
		    	}
		    	
		    }
		});
		
		editTextCategory = (EditText) findViewById(R.id.shop_list_search_edittext_category);
		editTextCategory.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(editTextCategory.getText().toString().equals(getString(R.string.search)))
					editTextCategory.setText("");
				return false;
			}
			
		});
		editTextCategory.addTextChangedListener(new TextWatcher() {
		    

			private Boolean flag = false;
			
		    @Override
		    public void onTextChanged(CharSequence s, int start,
		                              int before, int count) {
		    	
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,
		                                  int count, int after) {
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	if(!flag) {
		    		flag = true;
		    		// true selects the category list.
		    		findShop(s.toString(), true);
		            flag = false;
		    	}
		    	
		    }
		});
		
	 
	}
	
	/**
	 * Pushes the search results into the chosen adapter and then sets a new section adapter on its
	 * ListView, so the headers are worked out again for the new rows.
	 */
	public void findShop(String s, Boolean category) {
	
		if(!category) {
			adapterAlphabetically.addAll(shop.getShopByCriterion(s));
			adapterAlphabetically.notifyDataSetChanged();
			SimpleSectionAdapter<ShopEntity> sectionedAdapterAlphabetically =
				    new SimpleSectionAdapter<ShopEntity>(getApplicationContext(), adapterAlphabetically, 
			        R.layout.section_header,
			        R.id.section_text, new Sectionizer<ShopEntity>() {
				        @Override
				        public String getSectionTitleForItem(ShopEntity instance) {
				            return instance.getName().substring(0, 1);
				        }
				    });
			
			ListView alphabeticallyListView = (ListView) findViewById(R.id.list);
			alphabeticallyListView.setAdapter(sectionedAdapterAlphabetically);
		}
		else {
			// Sorts a copy, in the same order as shopCategory, so the list returned by
			// getShopByCriterion keeps its own order.
			ArrayList<ShopEntity> foundShops = new ArrayList<ShopEntity>(shop.getShopByCriterion(s));
			Collections.sort(foundShops);
			adapterCategory.addAll(foundShops);
			adapterCategory.notifyDataSetChanged();
			SimpleSectionAdapter<ShopEntity> sectionedAdapter =
				    new SimpleSectionAdapter<ShopEntity>(getApplicationContext(), adapterCategory, 
			        R.layout.section_header,
			        R.id.section_text, new Sectionizer<ShopEntity>() {
				        @Override
				        public String getSectionTitleForItem(ShopEntity instance) {
				            return instance.getCategory();
				        }
				    });
			
				categoryListView = (ListView) findViewById(R.id.list_category);
				categoryListView.setAdapter(sectionedAdapter);
			
		}
		
		
		
	 
	}
	

	
	
	/**
	 * Both tab buttons share one gesture listener, so a fling on either one is handled the same
	 * way.
	 */
	public void initSlider() {
	
    	
    	
    	left = (TextView) findViewById(R.id.shoplist_button_left);
		left.setOnTouchListener(mGesture);
		right = (TextView) findViewById(R.id.shoplist_button_right);
		right.setOnTouchListener(mGesture);
		
		
		
		
	}
	/**
	 * A right-to-left fling toggles only while the left button is the wider one, and a
	 * left-to-right fling only while the right one is; a tap always toggles.
	 */
	private OnFlingGestureListener mGesture = new OnFlingGestureListener() {
		
		// True from the start of an animation until the animation's change listener fires; taps
		// and flings in between are ignored.
		Boolean working = false;
		@Override
		public void onTopToBottom() {
			
		}
		@Override
		public void onRightToLeft() {
			if(left.getWidth() > right.getWidth()) 
				slipButton();
		}
		@Override
		public void onLeftToRight() {
			if(left.getWidth() < right.getWidth()) 
				slipButton();	
		}
		@Override
		public void onClick() {
			slipButton();
		}
		@Override
		public void onBottomToTop() {
			
		}
		private void slipButton() {
			if(!working) {
				working = true;
			ResizeWidthAnimation anim = new ResizeWidthAnimation(
					left,
					right);
			anim.setDuration(500);
			
		    anim.addChangeListener(new PropertyChangeListener() {
		          public void propertyChange(PropertyChangeEvent evt) {
		          
		        	   working = false;
		           
		          }
		    });
		    right.startAnimation(anim);
		    ViewFlipper vf = (ViewFlipper)findViewById(R.id.shop_list_activity_change_showing);
		    // Child 0 goes to 1; any other child, including 2, which onClick shows after a
		    // category jump, goes back to 0.
		    if(vf.getDisplayedChild() == 0) {
		    	vf.setDisplayedChild(1);
		    }
		    else if(vf.getDisplayedChild() == 2){
		    	vf.setDisplayedChild(0);
		    }
		    else {
		    	vf.setDisplayedChild(0);
		    }
			}
		}

	};
	
	/**
	 * Offset added to an index in shopCategory to get a row in the sectioned list, whose header
	 * rows are not in shopCategory: the number of category headers before the category's own
	 * header, so the sum is that header's row. For example, index 3 plus 1 gives row 4. Unknown
	 * categories give 0.
	 */
	private int howManyJumpByCategory(String category) {
		
		int result = 0;
		
		// one header row for each category before the category's first shop
		int first = getPositionByCategory(category);
		// Example: with categories [A, B, B, C] and category C, first is 3; i=0 counts, i=1 (B
		// after A) counts, and i=2 (B after B) does not, so the result is 2. Row 3+2=5 is C's
		// header in headerA, s0, headerB, s1, s2, headerC.
		for(int i = 0; i < first; i++)
			if(i == 0 || !shopCategory.get(i).getCategory().equals(shopCategory.get(i - 1).getCategory())) result++;
		
		return result;
		
	}
	public void onClick(View v) {
		// -1 means no scroll; this holds for the info button, unknown ids and an untagged category
		// image.
		int position = -1;
		switch(v.getId()) { 
		// Each menu button maps to a category string resource; an unmatched category gives 0+0, so
		// the list scrolls to the top.
		case R.id.plan_category_id_menu_shoes:position = getPositionByCategory(getString(R.string.shop_list_shoes)) + howManyJumpByCategory(getString(R.string.shop_list_shoes)); break;
        case R.id.plan_category_id_menu_food:position = getPositionByCategory(getString(R.string.shop_list_food)) +  howManyJumpByCategory(getString(R.string.shop_list_food)); break;
        case R.id.plan_category_id_menu_accessories:position = getPositionByCategory(getString(R.string.shop_list_accessories)) + howManyJumpByCategory(getString(R.string.shop_list_accessories)); break;
        case R.id.plan_category_id_menu_zoo:position = getPositionByCategory(getString(R.string.shop_list_zoo_category)) + howManyJumpByCategory(getString(R.string.shop_list_zoo_category)); break;
        case R.id.plan_category_id_menu_book:position = getPositionByCategory(getString(R.string.shop_list_book)) + howManyJumpByCategory(getString(R.string.shop_list_book)); break;
        case R.id.plan_category_id_menu_art:position = getPositionByCategory(getString(R.string.shop_list_art)) + howManyJumpByCategory(getString(R.string.shop_list_art)); break;
        case R.id.plan_category_id_menu_cafe:position = getPositionByCategory(getString(R.string.shop_list_cafe_category)) + howManyJumpByCategory(getString(R.string.shop_list_cafe_category)); break;
        case R.id.plan_category_id_menu_fashion:position = getPositionByCategory(getString(R.string.shop_list_fashion)) + howManyJumpByCategory(getString(R.string.shop_list_fashion)); break;
        case R.id.plan_category_id_menu_rtvagd:position = getPositionByCategory(getString(R.string.shop_list_rtvagd))  + howManyJumpByCategory(getString(R.string.shop_list_rtvagd)); break;
        case R.id.plan_category_id_menu_health:position = getPositionByCategory(getString(R.string.shop_list_health))  + howManyJumpByCategory(getString(R.string.shop_list_health)); break;
        case R.id.plan_category_id_menu_underwear:position = getPositionByCategory(getString(R.string.shop_list_underwear))  + howManyJumpByCategory(getString(R.string.shop_list_underwear)); break;
        case R.id.plan_category_id_menu_sport:position = getPositionByCategory(getString(R.string.shop_list_sport))  + howManyJumpByCategory(getString(R.string.shop_list_sport)); break;
        case R.id.plan_category_id_menu_jewelry:position = getPositionByCategory(getString(R.string.shop_list_jewelry))  + howManyJumpByCategory(getString(R.string.shop_list_jewelry)); break;
        case R.id.plan_category_id_menu_kids:position = getPositionByCategory(getString(R.string.shop_list_kids))  + howManyJumpByCategory(getString(R.string.shop_list_kids)); break;
        case R.id.plan_category_id_menu_house:position = getPositionByCategory(getString(R.string.shop_list_house))  + howManyJumpByCategory(getString(R.string.shop_list_house)); break;
        case R.id.plan_category_id_menu_services:position = getPositionByCategory(getString(R.string.shop_list_services))  + howManyJumpByCategory(getString(R.string.shop_list_services)); break;
		case R.id.actionbar_default_info:
			Intent i = new Intent(v.getContext(), InfoActivity.class);
			startActivity(i);
			finish();
			break;
        
        case R.id.shop_list_category_image:
        	// The category name travels as this view's tag under R.id.click_item.
        	Object categoryObject = v.getTag(R.id.click_item);
        	
        	if(categoryObject != null){
        	position = getPositionByCategory((String) v.getTag(R.id.click_item)) + howManyJumpByCategory((String) v.getTag(R.id.click_item));
        	}
        	break;
        default:
	}
		if(position > -1) {
			
			// Clearing the field fires its watcher, which calls findShop with "" and true, so the
			// category list is rebuilt before setSelection runs.
			editTextCategory.setText("");
			categoryListView.setSelection(position);
			
			
			 ViewFlipper vf = (ViewFlipper)findViewById(R.id.shop_list_activity_change_showing);
			   
			    // The buttons animate only when leaving child 0; from child 1 or 2 the flipper
			    // just switches, and it always ends on child 2.
			    if(vf.getDisplayedChild() == 0) {
			    	ResizeWidthAnimation anim = new ResizeWidthAnimation(
			    			left,
			    			right);
			    	anim.setDuration(500);
			    		
			    	
			    	  right.startAnimation(anim);
			    }
			    
			    	vf.setDisplayedChild(2);
			    	
			    
				
		}
}
	/**
	 * Returns the index of the first shop whose category matches ignoring case; shops with a null
	 * category are skipped but still counted. An empty string or no match gives 0, the same value
	 * as a match at index 0.
	 */
	public int getPositionByCategory(String category) {
		
	
		if(!category.equals("")) {
		
		
		int i = 0;
		for(ShopEntity s : shopCategory) {
			if(s.getCategory() != null) {
			if(s.getCategory().equalsIgnoreCase(category)) {
			
				return i;
			}
			}
			i++;
		}
		
		return 0;
		}
		else return 0;
	}
}
