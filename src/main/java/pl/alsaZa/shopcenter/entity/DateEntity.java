/*
 * Holds one entry's start, end, title and content; getClearStart and getClearEnd turn the stored
 * times into day boundaries, so whole days can be compared.
 */
package pl.alsaZa.shopcenter.entity;

import java.util.Calendar;

/**
 * One calendar entry. The end is the last day covered (CalendarActivity moves a midnight end
 * back by a day).
 */
public class DateEntity {
	private Calendar start;
	private Calendar end;
	private String title;
	private String content;

	public Calendar getStart() {
		return start;
	}

	public void setStart(Calendar start) {
		this.start = start;
	}

	public Calendar getEnd() {
		return end;
	}

	public void setEnd(Calendar end) {
		this.end = end;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * A new Calendar at 00:00:00.000 of the start day, equal for entries starting the same day.
	 */
	public Calendar getClearStart() {
		return day(start, 0);
	}

	/**
	 * A new Calendar at 00:00 of the day after the end day, so the whole end day is covered.
	 */
	public Calendar getClearEnd() {
		return day(end, 1);
	}

	private static Calendar day(Calendar date, int addDays) {
		Calendar day = Calendar.getInstance();
		// clear() drops the hour, minute, second and millisecond that getInstance filled in from
		// the current time, so only the date set next remains.
		day.clear();
		day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// add carries over into the month and year, e.g. day 31 of a 31-day month plus 1 gives day
		// 1 of the next month.
		day.add(Calendar.DAY_OF_MONTH, addDays);
		return day;
	}
}
