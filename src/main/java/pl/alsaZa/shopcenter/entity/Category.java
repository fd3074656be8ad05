/*
 * Maps category names to drawable icons, plan-menu view ids and colour strings. Four static arrays
 * share one index per category. Name lookups resolve each string resource through the given
 * Context and compare it ignoring case. View-id lookups compare ids directly. Separately, an
 * instance holds a list of CategoryEntity objects that is searched by name with a fixed fallback
 * entry.
 */
package pl.alsaZa.shopcenter.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.alsaZa.shopcenter.R;

public class Category {
	private List<CategoryEntity> category = new ArrayList<CategoryEntity>();
	/**
	 * Index i in name, resId, viewIdPlan and color all describe the same category. Reordering or
	 * inserting in one array needs the same change in the others.
	 */
	private static int[] name = new int[]{ R.string.shop_list_accessories,
		R.string.shop_list_underwear,
		R.string.shop_list_jewelry,
		R.string.shop_list_kids,
		R.string.shop_list_house,
		R.string.shop_list_rtvagd,
		R.string.shop_list_cafe_category,
		R.string.shop_list_book,
		R.string.shop_list_fashion,
		R.string.shop_list_shoes,
		R.string.shop_list_food,
		R.string.shop_list_sport,
		R.string.shop_list_art,
		R.string.shop_list_health,
		R.string.shop_list_services,
		R.string.shop_list_zoo_category
	};
	
	private static int[] resId = new int[]{R.drawable.category_accessories,
		R.drawable.category_underwear,
		R.drawable.category_jewelry,
		R.drawable.category_kids,
		R.drawable.category_house,
		R.drawable.category_rtvagd,
		R.drawable.category_cafe, 
		R.drawable.category_book,
		R.drawable.category_fashion,
		R.drawable.category_shoes,
		R.drawable.category_food,
		R.drawable.category_sport,
		R.drawable.category_art, 
		R.drawable.category_health,
		R.drawable.category_services,
		R.drawable.category_zoo,
	};
	
	private static int[] viewIdPlan = new int[]{R.id.plan_category_id_menu_accessories,
		R.id.plan_category_id_menu_underwear,
		R.id.plan_category_id_menu_jewelry,
		R.id.plan_category_id_menu_kids,
		R.id.plan_category_id_menu_house,
		R.id.plan_category_id_menu_rtvagd,
		R.id.plan_category_id_menu_cafe, 
		R.id.plan_category_id_menu_book,
		R.id.plan_category_id_menu_fashion,
		R.id.plan_category_id_menu_shoes,
		R.id.plan_category_id_menu_food,
		R.id.plan_category_id_menu_sport,
		R.id.plan_category_id_menu_art, 
		R.id.plan_category_id_menu_health,
		R.id.plan_category_id_menu_services,
		R.id.plan_category_id_menu_zoo,
	};
	public static int[] getViewIdPlan() {
		return viewIdPlan;
	}

	/**
	 * Read only at positions found in name or viewIdPlan, so entry i belongs to category i.
	 */
	private static String[] color = new String[]{
	"#f45443",
	"#e4acce",
	"#8dc63f",
	"#5ec2a5",
	"#eb539e",
	"#f6a01a",
	"#c80850", 
	"#47c3d3",
	"#f26531",
	"#4e84c4",
	"#fff797",
	"#1cbeca", 
	"#fdea32", 
	"#e71939", 
	"#baa3ab", 
	"#9ed8d2",
	"#f8b9cd"

	};
	
	
	
	/**
	 * Resolves each name resource in turn. It returns the drawable at the first case-insensitive
	 * match, for example resId[2] when the third string matches, or -1 when none does.
	 */
	public static int getResId(String name, Context context){
		for(int i = 0 ; i < Category.name.length ; i++){
			if(context.getString(Category.name[i]).equalsIgnoreCase(name)){
				return Category.resId[i];
			}
		}
		return -1;
	}
	
	/**
	 * Same name search as getResId, but it returns the colour at the matched index and falls back
	 * to white, "#ffffff".
	 */
	public static String getColorByName(String name, Context context){
		for(int i = 0 ; i < Category.name.length ; i++){
			if(context.getString(Category.name[i]).equalsIgnoreCase(name)){
				return Category.color[i];
			}
		}
		return "#ffffff";
	}
	/**
	 * The resId argument is matched against plan-menu view ids, not drawables, and unmatched ids
	 * give white.
	 */
	public static String getColorByResId(int resId, Context context){
		for(int i = 0 ; i < viewIdPlan.length ; i++){
			if(viewIdPlan[i] == resId){
				return Category.color[i];
			}
		}
		return "#ffffff";
	}
	
	
	/**
	 * Lowercases with Locale.ENGLISH so the result doesn't depend on the device locale, and
	 * returns "" for an unknown id. ThreadTest matches these names against shop categories with
	 * exact equals.
	 */
	public static String getNameByViewIdPlan(int id, Context context){
		for(int i = 0 ; i < viewIdPlan.length ; i++){
			if(viewIdPlan[i] == id){
				return context.getString(name[i]).toLowerCase(Locale.ENGLISH);
			}
		}
		return "";
	}
	public List<CategoryEntity> getCategory() {
		return category;
	}

	public void setCategory(List<CategoryEntity> category) {
		this.category = category;
	}

	/**
	 * Never returns null. An unmatched name gets a new fixed entry with zero resource ids, which
	 * is not added to the list.
	 */
	public CategoryEntity findByName(String name){
		for (CategoryEntity item : category) {
			if(item.getName().equalsIgnoreCase(name)){
				return item;
			}
		}		
		return new CategoryEntity("restauracje","#fff797",0,0);
	}

	public class CategoryEntity {
		/**
		 * Fills the fields through their setters.
		 */
		public CategoryEntity(String _name, String _color, int _resId_normal, int _resId_hover){
			this.setName(_name);
			this.setColor(_color);
			this.setResId_normal(_resId_normal);
			this.setResId_hover(_resId_hover);
		}
		
		private String name;
		private String color;
		private int resId_normal;
		private int resId_hover;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getColor() {
			return color;
		}
		public void setColor(String color) {
			this.color = color;
		}
		  
		public int getResId_normal() {
			return resId_normal;
		}
		public void setResId_normal(int resId_normal) {
			this.resId_normal = resId_normal;
		}
		public int getResId_hover() {
			return resId_hover;
		}
		
		public void setResId_hover(int resId_hover) {
			this.resId_hover = resId_hover;
		}
		

	}
}
