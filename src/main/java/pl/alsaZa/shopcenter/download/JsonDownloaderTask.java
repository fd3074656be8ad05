/*
 * Downloads one URL as UTF-8 text in doInBackground and hands the result to onPostExecute.
 * onPostExecute stores it in json and fires a PropertyChangeEvent named "json" or "fail". The
 * event fires only once, when the task ends, so listeners added after that never hear it.
 */
package pl.alsaZa.shopcenter.download;

import android.os.AsyncTask;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the body of the first URL parameter off the UI thread. From onPostExecute (UI thread)
 * it notifies the change listeners when the server answered 200 with a body, the fail listeners
 * otherwise. Each task runs once, so callers make a new one per request.
 */
public class JsonDownloaderTask extends AsyncTask<String, Void, String> {
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private String json;

	public void addChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener("json", listener);
	}

	public void addChangeFailListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener("fail", listener);
	}

	/**
	 * The downloaded body, or null before the task ends and after a failure.
	 */
	public String getJson() {
		return json;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			try {
				// Any status other than 200 returns null without reading the body, which later
				// fires "fail".
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
				StringBuilder body = new StringBuilder();
				char[] buffer = new char[4096];
				// Reads up to 4096 characters at a time until read returns -1 at the end of the
				// stream.
				for (int n; (n = in.read(buffer)) != -1;)
					body.append(buffer, 0, n);
				in.close();
				return body.toString();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		json = result;
		// On failure both old and new values are null; PropertyChangeSupport still fires, because
		// it only skips events whose old and new values are equal and non-null.
		support.firePropertyChange(result != null ? "json" : "fail", null, result);
	}
}
