/*
 * Starts the system image-capture activity as soon as it is created, then passes what comes back
 * to its own caller and finishes, so it acts as a one-shot relay between a caller and the camera
 * app.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Takes a picture with the system camera and returns its thumbnail Bitmap under the extra "data"
 * with RESULT_OK; a cancel, or no camera app, returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// requestCode is not checked in onActivityResult because this is the only request ever
			// started, with code 0.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
		} catch (ActivityNotFoundException e) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
		if (photo != null)
			setResult(RESULT_OK, new Intent().putExtra("data", photo));
		else
			setResult(RESULT_CANCELED);
		finish();
	}
}
