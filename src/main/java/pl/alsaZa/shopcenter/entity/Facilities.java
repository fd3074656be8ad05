/*
 * Parsed "facilities" JSON section. Each FacilitiesEntity carries the name of its image, saved
 * under the "facilities" folder, and a Location that points to either a shop id or a map point id.
 */
package pl.alsaZa.shopcenter.entity;

import android.content.Context;

import java.util.Date;
import java.util.List;

import pl.alsaZa.shopcenter.Global;

/**
 * The services of the "facilities" JSON: {"facilities":[FacilitiesEntity...]}.
 */
public class Facilities {
	private List<FacilitiesEntity> facilities;

	public List<FacilitiesEntity> getFacilities() {
		return facilities;
	}

	public FacilitiesEntity getFacilities(int index) {
		// Indexes the list directly, so the index must lie between 0 and size-1, or List.get
		// throws IndexOutOfBoundsException.
		return facilities.get(index);
	}

	public static class FacilitiesEntity {
		private String name;
		private String description;
		private String image;
		private Date lastEdit;
		private Location location;

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getImage() {
			return image;
		}

		/**
		 * Where StartActivity saved the image (folder "facilities").
		 */
		public String getImgPathOnSD(Context context) {
			return Global.bitmapPath(image, "facilities", context);
		}

		public Date getLastEdit() {
			return lastEdit;
		}

		/**
		 * Never null: a service without a location gets one with neither shop nor point.
		 */
		public Location getLocation() {
			// A new empty Location is made on each call rather than stored. Callers can test
			// getShop() and getPoint() for null without first checking the Location itself.
			return location != null ? location : new Location();
		}
	}

	/**
	 * Where a service is: the id of a shop, or else of a map point; either may be null.
	 */
	public static class Location {
		private Long shop;
		private Long point;

		public Long getShop() {
			return shop;
		}

		public Long getPoint() {
			return point;
		}
	}
}
