/*
 * Declares a Calendar type whose nested Entry holds only a private title.
 */
package pl.alsaZa.shopcenter.entity;

public class Calendar {
	public class Entry{
		private String title;
	}
	

}
