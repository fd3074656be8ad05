/*
 * Starts the stub server and lets StartActivity run. It then passes the intent StartActivity
 * started to a fresh MainWindow and waits until the slider shows a title, which means the data has
 * arrived. Every visible text in the window's view tree is printed, and the decor view is drawn
 * into a PNG. The server is stopped in the finally block even when a step throws.
 */
package pl.alsaZa.shopcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.MallServer;

/**
 * Starts the program as the README says: the stub server, then StartActivity under Robolectric,
 * which syncs and opens the home screen; prints the home screen's texts and saves a screenshot as
 * target/home-screen.png. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenLauncher {
	@Test
	public void run() throws Exception {
		MallServer server = TestSupport.startServer();
		try {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			Intent home = TestSupport.nextStarted(start);
			final MainWindow main = Robolectric.buildActivity(MainWindow.class, home).setup().get();
			TestSupport.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ((TextView) main.findViewById(R.id.view_pager_title)).length() > 0;
				}
			});
			View root = main.getWindow().getDecorView();
			print(root);
			// The bitmap is as large as the laid-out decor view. The NATIVE graphics mode makes
			// draw produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File("target/home-screen.png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: target/home-screen.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * An invisible or gone view is skipped together with all its children, so hidden parts of the
	 * window print nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println("Home screen: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
