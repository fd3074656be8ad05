/*
 * Keeps every link inside the WebView, can click the first link once after a page loads, and
 * reports load errors to a single listener.
 */
package pl.alsaZa.shopcenter.facebook;

import android.webkit.WebView;

import java.beans.PropertyChangeListener;

public class WebViewClient extends android.webkit.WebViewClient {
	private boolean click = false;
	private PropertyChangeListener listener;
	
	private void notifyListeners() {
		if(listener != null) {
			listener.propertyChange(null);
		}
	}
	
	public void addChangeListener(PropertyChangeListener listener) {
		// Replaces any earlier listener; only one is kept.
		this.listener = listener;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		boolean result = false;
		
		// about:blank is left to the WebView's default handling; every other URL is loaded here
		// and reported as handled.
		if(!url.equals("about:blank")) {
			webView.loadUrl(url);
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		if(this.click) {
			this.click = false;
			
			view.loadUrl("javascript:var evt = document.createEvent('MouseEvents'); " +
					     "evt.initMouseEvent('click');document.getElementsByTagName(" +
					     "document.getElementsByTagName('A').length > 0 ? 'A' : 'I'" +
					     ").item(0).dispatchEvent(evt);");
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		notifyListeners();
	}
	
	public void setClickAfterLoad(boolean click) {
		this.click = click;
	}
}
