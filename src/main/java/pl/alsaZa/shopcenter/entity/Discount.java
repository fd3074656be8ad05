/*
 * Parsed "discount" JSON section; clearEnd prunes the same list in place, so getDiscount
 * afterwards returns the shortened list.
 */
package pl.alsaZa.shopcenter.entity;

import android.content.Context;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pl.alsaZa.shopcenter.Global;

/**
 * The discounts of the "discount" JSON: {"discount":[DiscountEntity...]}.
 */
public class Discount {
	private List<DiscountEntity> discount;

	public List<DiscountEntity> getDiscount() {
		return discount;
	}

	/**
	 * Removes the discounts that ended before now; those without an end date stay.
	 */
	public void clearEnd() {
		if (discount == null)
			return;
		Date now = new Date();
		// Iterator.remove is used because removing through the list inside a for-each loop would
		// throw ConcurrentModificationException.
		for (Iterator<DiscountEntity> it = discount.iterator(); it.hasNext();) {
			Date end = it.next().end;
			// before() is strict, so a discount whose end equals now exactly is kept.
			if (end != null && end.before(now))
				it.remove();
		}
	}

	public static class DiscountEntity {
		private Long id;
		private Long shopId;
		private String title;
		private String description;
		private String img;
		private Date lastEdit;
		/**
		 * end has no getter; only clearEnd reads it.
		 */
		private Date end;

		public Long getId() {
			return id;
		}

		public Long getShopId() {
			return shopId;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getImg() {
			return img;
		}

		/**
		 * Where StartActivity saved the image (folder "discount").
		 */
		public String getImgPathOnSD(Context context) {
			return Global.bitmapPath(img, "discount", context);
		}

		public Date getLastEdit() {
			return lastEdit;
		}
	}
}
