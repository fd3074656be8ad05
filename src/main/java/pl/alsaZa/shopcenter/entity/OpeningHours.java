/*
 * Stores opening hours per named place and finds them by name ignoring case. Closing-time getters
 * prefer the plain value and fall back to a text variant.
 */
package pl.alsaZa.shopcenter.entity;

import java.util.List;

public class OpeningHours {
	public class OpeningHoursEntity{
		private String name;
		private String closeSunday;
		private String closeSundayText;
		private String closeWeek;
		private String closeWeekText;
		private String openSunday;
		private String openWeek;
		private String phone;

		/**
		 * Returns closeSunday when it is non-null, otherwise closeSundayText, which may also be
		 * null. For example, a null closeSunday with text set yields the text.
		 */
		public String getCloseSunday() {
			if(closeSunday != null){
				return closeSunday;
			}else{
				return closeSundayText;
			}
			
		}
		public void setCloseSunday(String closeSunday) {
			this.closeSunday = closeSunday;
		}
		/**
		 * The text variants have no getters of their own and are read only through the fallback in
		 * getCloseSunday and getCloseWeek.
		 */
		public void setCloseSundayText(String closeSundayText) {
			this.closeSundayText = closeSundayText;
		}
		/**
		 * Same fallback as getCloseSunday, using closeWeek and then closeWeekText.
		 */
		public String getCloseWeek() {
			if(closeWeek != null){
				return closeWeek;
			}else{
				return closeWeekText;
			}
		}
		public void setCloseWeek(String closeWeek) {
			this.closeWeek = closeWeek;
		}
		public void setCloseWeekText(String closeWeekText) {
			this.closeWeekText = closeWeekText;
		}
		public String getOpenSunday() {
			return openSunday;
		}
		public void setOpenSunday(String openSunday) {
			this.openSunday = openSunday;
		}
		public String getOpenWeek() {
			return openWeek;
		}
		public void setOpenWeek(String openWeek) {
			this.openWeek = openWeek;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		
		
	}
	
	public List<OpeningHoursEntity> getOpeningHours() {
		return openingHours;
	}
	/**
	 * Returns the first entry whose name matches ignoring case, or null if none does.
	 */
	public OpeningHoursEntity getOpeningHours(String find) {
		for(OpeningHoursEntity o : openingHours ){
			if(o.getName().equalsIgnoreCase(find)){
				return o;
			}
		}
		return null;
	}
	public void setOpeningHours(List<OpeningHoursEntity> openingHours) {
		this.openingHours = openingHours;
	}
	/**
	 * Has no initializer, so the lookups need setOpeningHours to be called first.
	 */
	private List<OpeningHoursEntity> openingHours;

}
