/*
 * Static helpers with no instances. Fonts are cached in a map shared across the process.
 * getJsonEntity and saveJsonEntity read and write one private preferences file. bitmapPath builds
 * on getPath, so code that writes images and code that reads them agree on where files live. The
 * view helpers pair a 300 ms alpha animation with a visibility change.
 */
package pl.alsaZa.shopcenter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the screens: fonts, the stored JSON ("entity" preferences), image paths on
 * the device, HTML for the description WebViews, text and screen measures, fading views.
 */
public class Global {
	/**
	 * Keyed by asset path and kept for the life of the process; it is a plain HashMap with no
	 * locking.
	 */
	private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

	/**
	 * Loads a font from the assets once and reuses it; every Lato text view asks for one.
	 */
	public static Typeface getFont(String assetPath, Context context) {
		Typeface tf = fonts.get(assetPath);
		if (tf == null) {
			tf = Typeface.createFromAsset(context.getAssets(), assetPath);
			fonts.put(assetPath, tf);
		}
		return tf;
	}

	/**
	 * Reads a section from the application's "entity" preferences, where StartActivity stores the
	 * downloaded JSON; null when the key is missing.
	 */
	public static String getJsonEntity(String key, Context context) {
		return context.getApplicationContext().getSharedPreferences("entity", Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveJsonEntity(String key, String json, Context context) {
		// commit() writes synchronously before returning, so a read right after sees the value;
		// saving under an existing key replaces the previous section.
		context.getApplicationContext().getSharedPreferences("entity", Context.MODE_PRIVATE).edit().putString(key, json).commit();
	}

	/**
	 * The base directory of the saved images, as in StartActivity.saveImage: the external cache
	 * when storage is mounted, otherwise the internal files directory. No trailing "/".
	 */
	public static String getPath(Context context) {
		// The storage state is checked on every call, so the base directory can differ between two
		// calls if the external storage state changes in between.
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? context
				.getExternalCacheDir() : context.getFilesDir()).getAbsolutePath();
	}

	/**
	 * Where StartActivity saved the image of this URL, e.g. ".../event/e1.png" with type "event"
	 * gives getPath + "/ch_bronowice/event/e1.png".
	 */
	public static String bitmapPath(String url, String type, Context context) {
		// Only the part after the last '/' is kept; a URL without '/' is used whole, because
		// lastIndexOf gives -1 and substring(0) takes everything.
		return getPath(context) + "/ch_bronowice/" + type + "/" + url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Wraps text or HTML in a page with a transparent background and light text, for WebViews
	 * laid over the dark background.
	 */
	public static String buildHtmlCode(String text, float fontSize) {
		// The text goes into the body as is, without escaping, so any HTML markup in it is
		// rendered.
		return "<html><head><meta charset=\"UTF-8\"></head><body style=\"background-color:transparent;"
				+ "color:#f0f0f0;font-size:" + fontSize + "px;margin:0\">" + text + "</body></html>";
	}

	/**
	 * Cuts text longer than max to its first max characters followed by "…".
	 */
	public static String catString(String text, int max) {
		// Example: catString("abcdef", 4) gives "abcd…", while a text exactly max characters long
		// comes back unchanged.
		return text.length() > max ? text.substring(0, max) + "…" : text;
	}

	public static Rect locateView(View v) {
		return MainWindow.locateView(v);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float convertDpToPixel(float dp, Context context) {
		// density is the dp-to-pixel factor, e.g. 16 dp at density 2.0 gives 32 px;
		// convertPixelsToDp divides by the same factor.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float convertPixelsToDp(float px, Context context) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Fades a hidden view in; a view already shown is left as it is.
	 */
	public static void showViewWithOpacity(View v) {
		if (v.getVisibility() != View.VISIBLE)
			fade(v, 0f, 1f, View.VISIBLE);
	}

	/**
	 * Fades a shown view out and leaves it INVISIBLE (the parent still draws it while the
	 * animation runs).
	 */
	public static void hideViewWithOpacity(View v) {
		if (v.getVisibility() == View.VISIBLE)
			fade(v, 1f, 0f, View.INVISIBLE);
	}

	private static void fade(View v, float from, float to, int visibility) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(300);
		v.startAnimation(animation);
		// Setting the visibility right after startAnimation does not stop the animation: the view
		// is drawn with the animated alpha for 300 ms and then stays in the final visibility.
		v.setVisibility(visibility);
	}
}
