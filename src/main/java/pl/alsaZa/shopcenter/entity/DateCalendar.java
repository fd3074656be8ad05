/*
 * Mutable holder of DateEntity items: addDates appends one, setDates replaces the whole list, and
 * getDates returns the live list rather than a copy.
 */
package pl.alsaZa.shopcenter.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar entries read from the feed.
 */
public class DateCalendar {
	private List<DateEntity> dates = new ArrayList<DateEntity>();

	public void addDates(DateEntity date) {
		dates.add(date);
	}

	public List<DateEntity> getDates() {
		return dates;
	}

	public void setDates(List<DateEntity> dates) {
		this.dates = dates;
	}
}
