/*
 * Finishes itself on creation and then ends the whole process with System.exit(0).
 */
package pl.alsaZa.shopcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ExitActivity extends FragmentActivity {

	@Override
	    public void onCreate(Bundle savedInstanceState) {
			finish();
			System.exit(0);
			
	}
}
