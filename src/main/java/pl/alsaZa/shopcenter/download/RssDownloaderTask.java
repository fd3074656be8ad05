package pl.alsaZa.shopcenter.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSReader;

/**
 * Loads an RSS feed from the first URL parameter off the UI thread and hands the feed, or null on
 * failure, to the listener, unless the activity was finished or destroyed meanwhile.
 */
public class RssDownloaderTask extends AsyncTask<String, Void, RSSFeed>{
	private PropertyChangeListener listener;
	Activity context = null;
	private ProgressDialog progress;

    public RssDownloaderTask(Activity _context) {  
        this.context = _context;
    }

	@Override
	protected RSSFeed doInBackground(String... params) {
		return downloadFeed(params[0]);
	}

	private void notifyListeners(RSSFeed rss) {
		if (listener != null) {
			// The event source is the class object, not this task instance, and the old value is
			// always null.
			listener.propertyChange(new PropertyChangeEvent(RssDownloaderTask.class, "rss", null, rss));
		}
	}

	/**
	 * Replaces any previous listener; only one is kept.
	 */
	public void addChangeListener(PropertyChangeListener newListener) {
		listener = newListener;

	}

	RSSFeed downloadFeed(String url) {
		  RSSReader reader = new RSSReader();
		  RSSFeed feed;
		  try {
		  feed = reader.load(url);
		   return feed;
		  } catch (Exception e) {
		   // task failed -> RSS news unavailable
			e.printStackTrace();
		   return null;        
		  } finally {
		  // Runs on both the success and the failure path.
		  reader.close();
		  }
		 }

	@Override
	protected void onPostExecute(RSSFeed rss) {
		  // An activity finished or destroyed meanwhile loses its windows, the dialog's too, so
		  // dismissing it then throws; and its listener has nothing left to show the feed in.
		  if (context.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed()))
			  return;
		  // onPreExecute always creates the dialog first, because progress starts as null.
		  progress.dismiss();
		  progress = null;

		notifyListeners(rss);
	}

	@Override
	protected void onPreExecute() {
		if (progress == null) {
			this.progress = ProgressDialog.show(this.context, "Pobieranie danych", "Wczytanie danych z serwisu krakow.naszemiasto.pl", true);
		}
	}

	

}
