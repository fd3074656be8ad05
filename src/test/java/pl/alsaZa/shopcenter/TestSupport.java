/*
 * Shared helpers for the Robolectric tests: starting MallServer over the stubs/data folder,
 * polling a condition while the main looper runs, waiting for an activity to start another one,
 * and storing the sample data straight into the app's store. until is the core helper; nextStarted
 * builds on it, and tests use it wherever background work must finish first.
 */
package pl.alsaZa.shopcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowActivity;

import stubs.server.MallServer;

/**
 * Test support: the stub server on the port that the settings name, and waiting for the app's own
 * background work (downloads, image loads) while the main looper runs.
 */
public final class TestSupport {
	private TestSupport() {
	}

	public static MallServer startServer() throws IOException {
		// Port 8642 matches the base URL that storeSampleData writes into the stored JSON.
		MallServer server = new MallServer(new File("stubs/data"), 8642);
		server.start();
		return server;
	}

	public static void until(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms for at most 30 s. Idling the main looper each round lets results
		// posted from background threads run, and those are often what the condition waits for.
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits until the activity starts another one (for a result or not) and returns its intent. */
	public static Intent nextStarted(Activity activity) throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeking leaves the intent in place, so the get after the wait returns it and
				// removes it.
				return shadow.peekNextStartedActivity() != null;
			}
		});
		return shadow.getNextStartedActivity();
	}

	/** Stores the sample data (every JSON section and image) as a sync leaves it, without the server. */
	public static void storeSampleData(Context ctx) throws IOException {
		// Each JSON file is stored under its file name without ".json", after "{server}" is
		// replaced with the localhost:8642 base URL.
		for (File f : new File("stubs/data/json").listFiles())
			Global.saveJsonEntity(f.getName().replace(".json", ""), new String(Files.readAllBytes(f.toPath()),
					StandardCharsets.UTF_8).replace("{server}", "http://localhost:8642/"), ctx);
		for (String type : new String[] { "discount", "event", "logo", "facilities", "point_on_map", "city" })
			for (File f : new File("stubs/data", type).listFiles()) {
				// Each image goes where bitmapPath puts files of its type. Files.copy without
				// options throws if the target already exists.
				File to = new File(Global.bitmapPath(f.getName(), type, ctx));
				to.getParentFile().mkdirs();
				Files.copy(f.toPath(), to.toPath());
			}
	}
}
