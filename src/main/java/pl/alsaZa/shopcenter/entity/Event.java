/*
 * Parsed "event" JSON section; clearEnd removes past events from the same list that getEvent
 * returns, and each EventEntity finds its saved image through Global.bitmapPath.
 */
package pl.alsaZa.shopcenter.entity;

import android.content.Context;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pl.alsaZa.shopcenter.Global;

/**
 * The events of the "event" JSON: {"event":[EventEntity...]}.
 */
public class Event {
	private List<EventEntity> event;

	public List<EventEntity> getEvent() {
		return event;
	}

	/**
	 * Removes the events that ended before now; those without an end date stay.
	 */
	public void clearEnd() {
		if (event == null)
			return;
		Date now = new Date();
		// Iterator.remove avoids the ConcurrentModificationException that removing through the
		// list would cause mid-iteration.
		for (Iterator<EventEntity> it = event.iterator(); it.hasNext();) {
			Date end = it.next().end;
			// The comparison is strict, so an event ending exactly now stays.
			if (end != null && end.before(now))
				it.remove();
		}
	}

	public static class EventEntity {
		private String title;
		private String description;
		private String img;
		private Date lastEdit;
		/**
		 * Read only by clearEnd; there is no getter.
		 */
		private Date end;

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
		 * Where StartActivity saved the image (folder "event").
		 */
		public String getImgPathOnSD(Context context) {
			return Global.bitmapPath(img, "event", context);
		}

		public Date getLastEdit() {
			return lastEdit;
		}
	}
}
