// Stand-in for android-rss's RSSReader: fetches an RSS 2.0 feed over HTTP and parses it.
package org.mcsoxford.rss;

import android.net.Uri;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads each channel item's title, description (both "" when missing) and media:thumbnail
 * elements. An HTTP status other than 200 throws an IOException.
 */
public class RSSReader {

	private static final String MEDIA = "http://search.yahoo.com/mrss/";

	private HttpURLConnection connection;

	public RSSFeed load(String url) throws Exception {
		connection = (HttpURLConnection) new URL(url).openConnection();
		// A non-200 status is a plain IOException here; the library's load throws
		// RSSReaderException carrying the status, and RSSFault for feeds it cannot parse.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		RSSFeed feed = new RSSFeed();
		try (InputStream in = connection.getInputStream()) {
			NodeList items = factory.newDocumentBuilder().parse(in).getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element element = (Element) items.item(i);
				RSSItem item = new RSSItem();
				item.setTitle(text(element, "title"));
				item.setDescription(text(element, "description"));
				NodeList thumbnails = element.getElementsByTagNameNS(MEDIA, "thumbnail");
				for (int j = 0; j < thumbnails.getLength(); j++) {
					Element thumbnail = (Element) thumbnails.item(j);
					item.addThumbnail(new MediaThumbnail(Uri.parse(thumbnail.getAttribute("url")),
							number(thumbnail, "height"), number(thumbnail, "width")));
				}
				feed.getItems().add(item);
			}
		}
		return feed;
	}

	/** Ends the connection of the last load. */
	public void close() {
		if (connection != null)
			connection.disconnect();
	}

	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}

	private static int number(Element element, String attribute) {
		String value = element.getAttribute(attribute);
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}
}
