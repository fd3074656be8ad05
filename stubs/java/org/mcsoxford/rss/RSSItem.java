// Stand-in for android-rss's RSSItem: one item of a feed, with public setters.
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

public class RSSItem {

	private String title;
	private String description;
	/**
	 * No link, publication date or categories here, which the library's item also keeps.
	 */
	private final List<MediaThumbnail> thumbnails = new ArrayList<MediaThumbnail>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Never null; empty when the item has no pictures. */
	public List<MediaThumbnail> getThumbnails() {
		return thumbnails;
	}

	public void addThumbnail(MediaThumbnail thumbnail) {
		thumbnails.add(thumbnail);
	}
}
