// Stand-in for android-rss's RSSFeed: the items of a loaded feed.
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {

	/**
	 * Only items; no channel title, link or description as in the library.
	 */
	private final List<RSSItem> items = new ArrayList<RSSItem>();

	/** In feed order; RSSReader fills it. */
	public List<RSSItem> getItems() {
		return items;
	}
}
