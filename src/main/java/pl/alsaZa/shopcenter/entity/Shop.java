/*
 * Parsed "shop" JSON section with lookups over it: by id, by search text, and a filter that keeps
 * only visible shops. ShopEntity orders shops by category and then by name for sectioned lists. It
 * maps its category to an icon through Category.
 */
package pl.alsaZa.shopcenter.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.alsaZa.shopcenter.entity.struct.Coords;

/**
 * The shops of the "shop" JSON: {"shop":[ShopEntity...]}.
 */
public class Shop {
	private List<ShopEntity> shop;

	public List<ShopEntity> getShop() {
		return shop;
	}

	/**
	 * The shop with this id, or null when there is none.
	 */
	public ShopEntity getShop(Long id) {
		for (ShopEntity s : shop) {
			// s.id is a primitive long, so == unboxes the argument and compares values, not
			// references.
			if (s.id == id)
				return s;
		}
		return null;
	}

	/**
	 * The shops whose name or category contains the text, ignoring case; an empty text gives all.
	 */
	public List<ShopEntity> getShopByCriterion(String text) {
		// Both sides are lowercased, e.g. "ART" becomes "art" and matches a name such as "Smart".
		String part = text.toLowerCase();
		List<ShopEntity> result = new ArrayList<ShopEntity>();
		for (ShopEntity s : shop) {
			if (s.name.toLowerCase().contains(part)
					|| (s.category != null && s.category.toLowerCase().contains(part)))
				result.add(s);
		}
		return result;
	}

	/**
	 * A new list without the shops marked "visible": false.
	 */
	public static List<ShopEntity> removeInvisibleShop(List<ShopEntity> shops) {
		List<ShopEntity> result = new ArrayList<ShopEntity>();
		for (ShopEntity s : shops) {
			if (s.visible)
				result.add(s);
		}
		return result;
	}

	public static class ShopEntity implements Comparable<ShopEntity> {
		private long id;
		private String name;
		private int[] level;
		private String logo;
		private String category;
		private String phone;
		private String website;
		private String info;
		private Coords coords;
		private Date date;
		private List<Long> discount;
		/**
		 * Initialized to true, so an entry whose data lacks the field counts as visible and only
		 * an explicit false hides it.
		 */
		private boolean visible = true;

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int[] getLevel() {
			return level;
		}

		public String getLogo() {
			return logo;
		}

		public String getCategory() {
			return category;
		}

		/**
		 * The category's icon, or -1 for an unknown category.
		 */
		public int getImageResIdCategory(Context context) {
			return Category.getResId(category, context);
		}

		public String getPhone() {
			return phone;
		}

		public String getWebsite() {
			return website;
		}

		public void setWebsite(String website) {
			this.website = website;
		}

		public String getInfo() {
			return info;
		}

		public Coords getCoords() {
			return coords;
		}

		/**
		 * The date of the logo, checked before downloading it again.
		 */
		public Date getDate() {
			return date;
		}

		/**
		 * The id of the shop's first discount, or -1 when it has none.
		 */
		public long getFirstDiscountId() {
			// The first Long is unboxed to long; example: [5, 9] gives 5, and null or [] gives -1.
			return discount == null || discount.isEmpty() ? -1 : discount.get(0);
		}

		/**
		 * By category (ignoring case, shops without one last), then by name (ignoring case), so
		 * the sorted list falls into category sections.
		 */
		@Override
		public int compareTo(ShopEntity other) {
			// Example: categories "Moda" and "moda" compare as 0, so the names decide and "A"
			// comes before "B"; a shop with a null category sorts after any shop that has one.
			int result = category == null ? (other.category == null ? 0 : 1)
					: other.category == null ? -1 : category.compareToIgnoreCase(other.category);
			return result != 0 ? result : name.compareToIgnoreCase(other.name);
		}
	}
}
