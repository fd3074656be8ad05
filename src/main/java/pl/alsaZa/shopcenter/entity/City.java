/*
 * Plain data holder for the centre's record, filled by Gson from the stored "city" JSON.
 */
package pl.alsaZa.shopcenter.entity;

/**
 * The shopping centre's own record; the "city" JSON is one CityEntity.
 */
public class City {

	public static class CityEntity {
		private String name;
		private String phone;
		private String website;
		private String info;
		private int level;
		private String logo;

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		/**
		 * Without a scheme, e.g. "www.centrum.example".
		 */
		public String getWebsite() {
			return website;
		}

		/**
		 * setWebsite is the only setter, so the website is the one field that can be changed after
		 * parsing.
		 */
		public void setWebsite(String website) {
			this.website = website;
		}

		public String getInfo() {
			return info;
		}

		public int getLevel() {
			return level;
		}

		public String getLogo() {
			return logo;
		}
	}
}
