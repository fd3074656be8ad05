/*
 * Embeds a Facebook like button in a WebView and signs the user in before the first tap reaches
 * it. The host sets an application key and a target URI, then calls load, which restores a saved
 * access token and expiry from default shared preferences and loads the plugin page. A tap without
 * a valid session starts authorization instead. On success the token is saved, the page reloaded
 * and the custom WebViewClient told to click the button once loading finishes. A load error
 * reported by that client hides the view.
 */
package pl.alsaZa.shopcenter.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class Like extends WebView {
    /**
     * Null until setApplicationKey; load does nothing while it is null, and onTouchEvent calls it
     * directly, so the key must be set before the view takes touches.
     */
    private Facebook facebook = null;
    private String uri = "";
    /**
     * True while an authorization dialog is in flight; touches are swallowed until a dialog
     * callback or a window focus change clears it.
     */
    private boolean initializing = false;
    private WebViewClient client = new WebViewClient();
    private Activity activity = null;

    public Like(Context context) {
        // The WebView gets the application context, while initialize keeps the passed context as
        // the activity used for preferences and authorization.
        super(context.getApplicationContext());
        initialize(context);
    }

    public Like(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        initialize(context);
    }

    public Like(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
        initialize(context);
    }

    public Like setApplicationKey(String applicationKey) {
        facebook = new Facebook(applicationKey);

        return this;
    }

    public Like setUriToLike(String uri) {

        this.uri = uri;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void load() {
        // Loads only after setApplicationKey and with a non-empty URI; otherwise nothing happens.
        if (this.facebook != null && this.uri.length() > 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

            String access_token = preferences.getString("access_token", null);
            long expires = preferences.getLong("access_expires", 0);

            if (access_token != null) {
                facebook.setAccessToken(access_token);
            }

            if (expires != 0) {
                facebook.setAccessExpires(expires);
            }

            loadForLikeUrl();
        }
    }

    /**
     * Rejects anything but an Activity, since preferences and authorization below need it.
     */
    private void initialize(Context context) throws IllegalArgumentException {
        if (context == null || !(context instanceof Activity)) {
            throw new IllegalArgumentException("You must use Activity as FacebookLike context");
        }

        this.activity = (Activity) context;

        this.setBackgroundColor(Color.TRANSPARENT);
        this.getSettings().setJavaScriptEnabled(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(false);

        // The client fires this on a page load error, so a failed plugin page leaves an invisible
        // view instead of an error page.
        client.addChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                hideWebView();
            }
        });

        this.setWebViewClient(client);
    }

    private void hideWebView() {
        this.setVisibility(INVISIBLE);
    }

    private void loadForLikeUrl() {

        // The target URI is URL-encoded so its own ? and & characters stay inside the single href
        // parameter.
        loadUrl(
                "https://www.facebook.com/plugins/like.php?api_key="
                        + this.facebook.getAppId()
                        + "&extended_social_context=false&font=arial&layout=button_count&locale=pl_PL&node_type=link&sdk=joey&send=false&show_faces=false&width=250&href="
                        + URLEncoder.encode(this.uri));

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus returning to the window, such as when the authorization dialog closes, re-enables
        // touch handling even if no callback arrived.
        this.initializing = false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While initializing, or when a touch starts authorization, the touch is consumed with no
        // effect and false is returned; only a valid session passes touches to the WebView.
        boolean result = false;

        if (!this.initializing) {
            if (!facebook.isSessionValid()) {
                this.initializing = true;

                // Requests no extra permissions; each callback clears initializing so the next tap
                // is handled again.
                facebook.authorize(activity, new String[]{}, -1, new Facebook.DialogListener() {

                    public void onComplete(Bundle values) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        editor.putString("access_token", facebook.getAccessToken());
                        editor.putLong("access_expires", facebook.getAccessExpires());
                        editor.commit();

                        // Set before the reload so the client's onPageFinished clicks the button
                        // the user originally tapped.
                        client.setClickAfterLoad(true);
                        loadForLikeUrl();
                        initializing = false;
                    }

                    public void onFacebookError(FacebookError error) {
                        initializing = false;
                    }

                    public void onError(DialogError e) {
                        initializing = false;
                    }

                    public void onCancel() {
                        initializing = false;
                    }
                });
            } else {
                result = super.onTouchEvent(event);
            }
        }

        return result;
    }

}
