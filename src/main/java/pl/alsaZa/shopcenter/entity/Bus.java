/*
 * Holds a list of bus lines and finds one by list position or by line number. Each line carries
 * its number, two named directions with a website for each, and a phone.
 */
package pl.alsaZa.shopcenter.entity;

import java.util.List;

public class Bus {
	public class BusEntity{
		private String number;
		private String firstWebsite;
		private String firstDirection;

		private String secondWebsite;
		private String secondDirection;
		private String phone;
		
		public String getNumber() {
			return number;
		}
		public void setNumber(String number) {
			this.number = number;
		}
		/**
		 * The direction website accessors read and write the firstWebsite and secondWebsite
		 * fields, not fields named after the methods.
		 */
		public String getWebsiteFirstDirection() {
			return firstWebsite;
		}
		public void setWebsiteFirstDirection(String websiteFirstDirection) {
			this.firstWebsite = websiteFirstDirection;
		}
		public String getFirstDirection() {
			return firstDirection;
		}
		public void setFirstDirection(String firstDirection) {
			this.firstDirection = firstDirection;
		}
		public String getWebsiteSecondDirection() {
			return secondWebsite;
		}
		public void setWebsiteSecondDirection(String websiteSecondDirection) {
			this.secondWebsite = websiteSecondDirection;
		}
		public String getSecondDirection() {
			return secondDirection;
		}
		public void setSecondDirection(String secondDirection) {
			this.secondDirection = secondDirection;
		}
		
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
				

		
	}
	/**
	 * Has no initializer, so it stays null until setBus is called.
	 */
	private List<BusEntity> bus;
	
	/**
	 * Uses a position in the list, not the line number, so an index outside the list throws from
	 * List.get.
	 */
	public BusEntity getBus(int id){
		return bus.get(id);
	}
	/**
	 * Returns the first line whose number matches ignoring case, or null if none does.
	 */
	public BusEntity getBus(String name) {
		for(BusEntity b : bus){
			if(b.getNumber().equalsIgnoreCase(name)){
				return b;
			}
		}
		return null;
	}
	public List<BusEntity> getBus() {
		return bus;
	}
	public void setBus(List<BusEntity> bus) {
		this.bus = bus;
	}
	
	
	

}
