// Stand-in for android-rss's MediaThumbnail: the address of an item's picture.
package org.mcsoxford.rss;

import android.net.Uri;

/** The size arguments are accepted for the feed's media:thumbnail form; only the address is kept. */
public class MediaThumbnail {

	private final Uri url;

	/**
	 * No getUrl, getHeight or getWidth here, unlike the library's class.
	 */
	public MediaThumbnail(Uri url, int height, int width) {
		this.url = url;
	}

	/** The address, ready for an image loader. */
	@Override
	public String toString() {
		return url.toString();
	}
}
