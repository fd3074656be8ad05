/*
 * Runs the startup sync for the shopping-centre data. It fetches a server record of per-category
 * modification dates and compares it with the record saved in the "entity" preferences. Each
 * changed JSON category is then downloaded in turn, and its body and date are stored before the
 * remaining changes are recomputed. When no handled change remains, six image steps fetch the
 * images for which completeDownload.upDate returns true and write them to disk, then the server
 * record becomes the device record and MainWindow opens. State passes through shared fields, so
 * init and initPopup must run before startApp.
 */
package pl.alsaZa.shopcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.alsaZa.shopcenter.download.CompleteDownload;
import pl.alsaZa.shopcenter.download.JsonDownloaderTask;
import pl.alsaZa.shopcenter.entity.City;
import pl.alsaZa.shopcenter.entity.Discount;
import pl.alsaZa.shopcenter.entity.Event;
import pl.alsaZa.shopcenter.entity.Facilities;
import pl.alsaZa.shopcenter.entity.Modified;
import pl.alsaZa.shopcenter.entity.Point;
import pl.alsaZa.shopcenter.entity.PointEntity;
import pl.alsaZa.shopcenter.entity.Shop;

public class StartActivity extends Activity {
	/**
	 * Preferences file "entity": one JSON string per category key, plus "modified" (the device
	 * record) and "completeDownload" (the image record).
	 */
	private SharedPreferences settings;
	private Context context;
	private PopupWindow popupMessage;
	private RelativeLayout main;
	// servers
	private Modified serverModified;
	/**
	 * Device copy of the modification record; each finished category download copies that
	 * category's server date into it and commits it under "modified".
	 */
	private Modified deviceModified;// to save on phone
	private String serverAdress;
	/**
	 * Reassigned for every download; the success listeners read getJson() through this field
	 * rather than through a captured task.
	 */
	private JsonDownloaderTask jsonDownloaderTask;
	// loading text
	private TextView loadingText;
	// click popup
	private LinearLayout activity_start_popup_cancel;
	// downloader images
	private int countComplete;
	/**
	 * URLs of the current image step: filled by downloadImportantImage, walked by
	 * downloadAndSaveImage and compared with countComplete in imageDone.
	 */
	private List<String> imageToDownload;

	// what to download last index
	private int imageStep;
	// image load library
	private ImageLoader imageLoader;
	/**
	 * Record of saved image URLs, restored from "completeDownload" in init and written back when
	 * each image step finishes; its upDate decides which URLs are fetched.
	 */
	private CompleteDownload completeDownload;
	// shows the retry popup when a download fails
	private PropertyChangeListener propertyChangeFailListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// View changes are posted to the UI thread because the fail event is raised by the
			// download task.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The saved record is re-read on each failure because category downloads
					// update it as they finish.
					String jsonModified = Global.getJsonEntity("modified",
							context);
					Gson gson = new Gson();
					deviceModified = gson.fromJson(jsonModified, Modified.class);
					// With no saved record the cancel row is hidden and only the popup's other
					// views remain usable.
					if (deviceModified == null) {
						activity_start_popup_cancel.setVisibility(View.GONE);
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.ENGLISH);
						try {
							// The cancel row is shown only when the saved shop date is later than
							// 2000-01-02; if parsing throws, its visibility is left as it was.
							if (deviceModified.modified.shop
									.after(sdf.parse("2000-01-02"))) {
								activity_start_popup_cancel
										.setVisibility(View.VISIBLE);
							} else
								activity_start_popup_cancel
										.setVisibility(View.GONE);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Shown over main with no offset; the popup was created at full size in
					// initPopup.
					popupMessage.showAtLocation(main, Gravity.NO_GRAVITY, 0, 0);
				}
			});
		}
	};

	/**
	 * Drives the JSON sync. Normally the first handled ID from change starts its download and the
	 * method returns. That download's success listener saves the body and calls modified() again,
	 * so categories are fetched one after another. When change yields no handled ID, control falls
	 * through to the image pass. With no saved record, a default one is written first and the
	 * method retries.
	 */
	private void modified() {
		String temp = settings.getString("modified", null);
		if (temp != null) {
			Gson gson = new Gson();
			deviceModified = gson.fromJson(temp, Modified.class);
			// IDs computed by change against the server record; each handled ID maps to one
			// endpoint under json/, one preference key and one date field.
			List<Integer> updatesID = deviceModified.modified
					.change(serverModified.modified);

			// set once an unhandled change is met; afterwards the loop keeps going
			Boolean koniec = false;
			for (final Integer update : updatesID) {
				switch (update) {
				case 1:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingText.setText("Pobieranie rozkładu jazdy");
						}
					});
					// Bus data comes from json/bus and is stored under "bus"; every other case
					// follows the same pattern with its own endpoint, key and date field.
					jsonDownloaderTask = new JsonDownloaderTask();
					jsonDownloaderTask.execute(serverAdress + "json/bus");
					jsonDownloaderTask
							.addChangeFailListener(propertyChangeFailListener);
					jsonDownloaderTask
							.addChangeListener(new PropertyChangeListener() {
								@Override
								public void propertyChange(
										PropertyChangeEvent event) {
									// A null body leaves the preferences unchanged and ends the
									// chain, because modified() is then not called again.
									String temp = jsonDownloaderTask.getJson();
									if (temp != null) {
										Gson gson = new Gson();
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString("bus", temp);
										// Only this category's date is copied from the server
										// record. The body and the updated record are committed
										// together, and then modified() recomputes the remaining
										// changes.
										deviceModified.modified.bus = serverModified.modified.bus;
										editor.putString("modified",
												gson.toJson(deviceModified));
										editor.commit();
										modified();
									}
								}
							});
					break;
				case 5:

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingText.setText("Pobieranie promocji");
						}
					});
					jsonDownloaderTask = new JsonDownloaderTask();
					jsonDownloaderTask.execute(serverAdress + "json/discount");
					jsonDownloaderTask
							.addChangeFailListener(propertyChangeFailListener);
					jsonDownloaderTask
							.addChangeListener(new PropertyChangeListener() {
								@Override
								public void propertyChange(
										PropertyChangeEvent event) {
									String temp = jsonDownloaderTask.getJson();
									if (temp != null) {
										Gson gson = new Gson();
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString("discount", temp);
										deviceModified.modified.discount = serverModified.modified.discount;
										editor.putString("modified",
												gson.toJson(deviceModified));
										editor.commit();
										modified();
									}
								}
							});
					break;
				case 6:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingText.setText("Pobieranie usług");
						}
					});
					jsonDownloaderTask = new JsonDownloaderTask();
					jsonDownloaderTask.execute(serverAdress + "json/facilities");
					jsonDownloaderTask
							.addChangeFailListener(propertyChangeFailListener);
					jsonDownloaderTask
							.addChangeListener(new PropertyChangeListener() {
								@Override
								public void propertyChange(
										PropertyChangeEvent event) {
									String temp = jsonDownloaderTask.getJson();
									if (temp != null) {
										Gson gson = new Gson();
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString("facilities", temp);
										deviceModified.modified.facilities = serverModified.modified.facilities;
										editor.putString("modified",
												gson.toJson(deviceModified));
										editor.commit();
										modified();
									}
								}
							});
					break;
				case 7:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingText.setText("Pobieranie punktów na mapie");
						}
					});
					jsonDownloaderTask = new JsonDownloaderTask();
					jsonDownloaderTask.execute(serverAdress
							+ "json/point_on_map");
					jsonDownloaderTask
							.addChangeFailListener(propertyChangeFailListener);
					jsonDownloaderTask
							.addChangeListener(new PropertyChangeListener() {
								@Override
								public void propertyChange(
										PropertyChangeEvent event) {
									String temp = jsonDownloaderTask.getJson();
									if (temp != null) {
										Gson gson = new Gson();
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString("point_on_map", temp);
										deviceModified.modified.point_on_map = serverModified.modified.point_on_map;
										editor.putString("modified",
												gson.toJson(deviceModified));
										editor.commit();
										modified();
									}
								}
							});
					break;
				case 8:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingText.setText("Pobieranie godzin otwarcia");
						}
					});
					jsonDownloaderTask = new JsonDownloaderTask();
					jsonDownloaderTask.execute(serverAdress
							+ "json/openingHours");
					jsonDownloaderTask
							.addChangeFailListener(propertyChangeFailListener);
					jsonDownloaderTask
							.addChangeListener(new PropertyChangeListener() {
								@Override
								public void propertyChange(
										PropertyChangeEvent event) {
									String temp = jsonDownloaderTask.getJson();
									if (temp != null) {
										Gson gson = new Gson();
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString("openingHours", temp);
										deviceModified.modified.openingHours = serverModified.modified.openingHours;
										editor.putString("modified",
												gson.toJson(deviceModified));
										editor.commit();
										modified();
									}
								}
							});
					break;
				case 10:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingText.setText("Pobieranie sklepów");
						}
					});
					jsonDownloaderTask = new JsonDownloaderTask();
					jsonDownloaderTask.execute(serverAdress + "json/shop");
					jsonDownloaderTask
							.addChangeFailListener(propertyChangeFailListener);
					jsonDownloaderTask
							.addChangeListener(new PropertyChangeListener() {
								@Override
								public void propertyChange(
										PropertyChangeEvent event) {
									String temp = jsonDownloaderTask.getJson();
									if (temp != null) {
										Gson gson = new Gson();
										// The parse result is discarded; Gson throws on a
										// malformed body here, before anything is committed.
										gson.fromJson(temp, Shop.class);
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString("shop", temp);
										deviceModified.modified.shop = serverModified.modified.shop;
										editor.putString("modified",
												gson.toJson(deviceModified));
										editor.commit();
										modified();
									}
								}
							});
					break;
				case 11:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingText.setText("Pobieranie wydarzeń");
						}
					});
					jsonDownloaderTask = new JsonDownloaderTask();
					jsonDownloaderTask.execute(serverAdress + "json/event");
					jsonDownloaderTask
							.addChangeFailListener(propertyChangeFailListener);
					jsonDownloaderTask
							.addChangeListener(new PropertyChangeListener() {
								@Override
								public void propertyChange(
										PropertyChangeEvent event) {
									String temp = jsonDownloaderTask.getJson();
									if (temp != null) {
										Gson gson = new Gson();
										// As for shops, a malformed event body throws here before
										// the commit.
										gson.fromJson(temp, Event.class);
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString("event", temp);
										deviceModified.modified.event = serverModified.modified.event;
										editor.putString("modified",
												gson.toJson(deviceModified));
										editor.commit();
										modified();
									}
								}
							});
					break;
				case 12:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingText.setText("Pobieranie informacji o centrum");
						}
					});
					jsonDownloaderTask = new JsonDownloaderTask();
					jsonDownloaderTask.execute(serverAdress + "json/city");
					jsonDownloaderTask
							.addChangeFailListener(propertyChangeFailListener);
					jsonDownloaderTask
							.addChangeListener(new PropertyChangeListener() {
								@Override
								public void propertyChange(
										PropertyChangeEvent event) {
									String temp = jsonDownloaderTask.getJson();
									if (temp != null) {
										Gson gson = new Gson();
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putString("city", temp);
										deviceModified.modified.city = serverModified.modified.city;
										editor.putString("modified",
												gson.toJson(deviceModified));
										editor.commit();
										modified();
									}
								}
							});
					break;
				default:
					koniec = true;
					break;
				}
				// Returning after a handled case leaves any further IDs to the next modified()
				// call made by that case's success listener.
				if (!koniec)
					return;
			}
		} else {
			// Writes a default Modified under "modified"; the recursive call then finds a saved
			// record and compares it with the server's.
			clearData();
			modified();
			return;
		}
		// This restarts the image pass at step 1.
		downloadImportantImage(imageStep = 1);
	}

	/**
	 * Runs one image step. The URL list and counter are cleared, and the category JSON saved by
	 * modified() is parsed. URLs for which completeDownload.upDate returns true against the
	 * entity's edit date are collected and passed to downloadAndSaveImage. That method, through
	 * imageDone, advances imageStep and calls back here when the step ends.
	 */
	private void downloadImportantImage(int step) {
		Gson gson = new Gson();
		// Reset on every step because imageDone compares countComplete with this list's size.
		imageToDownload.clear();
		countComplete = 0;
		switch (step) {
		case 1:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingText.setText("Pobieranie grafiki promocji");
				}
			});
			String json = settings.getString("discount", "");
			for (Discount.DiscountEntity d : gson.fromJson(json, Discount.class)
					.getDiscount()) {
				String url = d.getImg();
				if (completeDownload.upDate(url, d.getLastEdit()))
					imageToDownload.add(url);
			}
			downloadAndSaveImage(imageToDownload);
			break;
		case 2:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingText.setText("Pobieranie grafiki wydarzeń");
				}
			});
			String jsonEvent = settings.getString("event", "");
			for (Event.EventEntity d : gson.fromJson(jsonEvent, Event.class)
					.getEvent()) {
				String url = d.getImg();
				if (completeDownload.upDate(url, d.getLastEdit()))
					imageToDownload.add(url);
			}
			downloadAndSaveImage(imageToDownload);
			break;
		case 3:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingText.setText("Pobieranie usług");
				}
			});
			String jsonFacilities = settings.getString("facilities", "");
			for (Facilities.FacilitiesEntity d : gson.fromJson(jsonFacilities,
					Facilities.class).getFacilities()) {
				String url = d.getImage();
				if (completeDownload.upDate(url, d.getLastEdit()))
					imageToDownload.add(url);
			}
			downloadAndSaveImage(imageToDownload);
			break;
		case 4:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingText.setText("Pobieranie zdjęć sklepów");
				}
			});
			String jsonShop = settings.getString("shop", "");
			for (Shop.ShopEntity d : gson.fromJson(jsonShop, Shop.class)
					.getShop()) {
				// Shop logos are checked against the shop's date, and one fixed logo URL is
				// skipped even when upDate reports it.
				String url = d.getLogo();
				if (completeDownload.upDate(url, d.getDate()))
					if (!d.getLogo().equals(
							"http://mall.example/mall-data/logo/logo.jpg"))
						imageToDownload.add(url);
			}
			downloadAndSaveImage(imageToDownload);
			break;
		case 5:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingText.setText("Pobieranie punktów na mapie");
				}
			});
			String jsonPoint = settings.getString("point_on_map", "");
			for (PointEntity d : gson.fromJson(jsonPoint, Point.class)
					.getPoint()) {
				// Each map point can add two URLs, hover and normal, both checked against the same
				// edit date.
				String url = d.getImageHover();
				if (completeDownload.upDate(url, d.getLastEdit()))
					imageToDownload.add(url);
				url = d.getImageNormal();
				if (completeDownload.upDate(url, d.getLastEdit()))
					imageToDownload.add(url);
			}
			downloadAndSaveImage(imageToDownload);
			break;
		case 6:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingText.setText("Pobieranie logo centrum");
				}
			});
			City.CityEntity city = gson.fromJson(settings.getString("city", ""),
					City.CityEntity.class);
			// The city JSON is parsed as a single CityEntity, and its logo is checked against the
			// server's city date rather than a date in that JSON.
			if (completeDownload.upDate(city.getLogo(), serverModified.modified.city))
				imageToDownload.add(city.getLogo());
			downloadAndSaveImage(imageToDownload);
			break;
		// Steps 1 to 6 cover discounts, events, facilities, shops, map points and the centre's logo.
		// Any higher step finishes: the server record becomes the device record and the main window
		// opens.
		default:
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingText.setText("Finalizacja");
				}
			});
			// The full server record replaces the saved one only here; earlier category downloads
			// copied single dates.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("modified", gson.toJson(serverModified));
			editor.commit();
			Intent intent = new Intent(getApplicationContext(), MainWindow.class);
			// Request code 0 is the one matched in onActivityResult.
			startActivityForResult(intent, 0);
			return;
		}
	}

	// downloading and saving important image need to app work
	private void downloadAndSaveImage(List<String> url) {
		// An empty step advances at once by calling downloadImportantImage directly, so steps with
		// nothing to fetch run back to back in one call chain.
		if (imageToDownload.size() == 0) {
			imageStep++;
			downloadImportantImage(imageStep);
		} else
			for (String image : imageToDownload) {
				// Each of the three end callbacks calls imageDone, so failed and cancelled loads
				// still count toward the step. With three URLs, countComplete goes to 1, 2 and 3,
				// and the third call advances imageStep.
				imageLoader.loadImage(image, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						imageDone();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Saving comes before counting, so the URL is in completeDownload before a
						// step that ends here persists it.
						saveImage(loadedImage, imageUri);
						imageDone();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						imageDone();
					}
				});
			}
	}

	// Back from main activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the main window started at the end of the image pass. Leaving it with
		// back (RESULT_OK) closes this screen too; otherwise sync reruns against the server record
		// already held, without a new lastModified request.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK)
				finish();
			else
				modified();
		}
	}

	// save image
	private void saveImage(Bitmap bitmap, String imageURL) {
		Log.d("Zapis", imageURL);

		// The folder and file name come from the last two URL segments. For example,
		// ".../logo/a.png" is saved as ch_bronowice/logo/a.png under the external cache when storage is
		// mounted, otherwise under internal files.
		String[] parts = imageURL.split("/");
		// A URL with no '/' yields one segment, and parts.length - 2 is then out of range, which
		// throws before the try below.
		String type = parts[parts.length - 2];
		String url = parts[parts.length - 1];
		Boolean isSDPresent = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		String directory = (isSDPresent ? getExternalCacheDir()
				.getAbsolutePath() : getFilesDir().getAbsolutePath())
				+ "/ch_bronowice/" + type;

		FileOutputStream out = null;
		try {
			try {
				File jpgImage = new File(directory);
				jpgImage.mkdirs();
				File myFile = new File(directory + "/" + url);
				out = new FileOutputStream(myFile);
				// PNG at full quality is written whatever extension the file name carries; a null
				// bitmap leaves the file empty.
				if (bitmap != null)
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				// Records the URL with the current time in memory only, and imageDone persists it
				// when the step ends. An exception before this line skips the record.
				completeDownload.save(imageURL, new Date());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} finally {
			// Flush and close run even after a failed write, and a failure there is only logged.
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Counts one finished image. When the count equals the list size, the step is done: imageStep
	 * moves on, completeDownload is saved under "completeDownload", and the next step starts.
	 */
	private void imageDone() {
		countComplete++;
		if (imageToDownload.size() == countComplete) {
			imageStep++;
			SharedPreferences.Editor editor = settings.edit();
			Gson gson = new Gson();
			editor.putString("completeDownload", gson.toJson(completeDownload));
			editor.commit();
			downloadImportantImage(imageStep);
		}
	}

	private void init() {
		context = this;
		// Endpoint paths such as "json/bus" are appended directly, so this base address must end
		// with '/'.
		serverAdress = getString(R.string.server_adress);
		settings = getApplicationContext().getSharedPreferences("entity", MODE_PRIVATE);
		main = (RelativeLayout) findViewById(R.id.start_main_view);

		loadingText = (TextView) findViewById(R.id.start_activity_progressText);
		loadingText.setText("Wczytywanie...");

		// register to universal image loaded
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(5).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// ImageLoader is a process-wide singleton configured here with 5 threads at priority
		// NORM_PRIORITY - 2, i.e. 3, serving the newest requests first (LIFO).
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		// initialize local value
		String jsonCompleteDownload = settings.getString("completeDownload", "");
		Gson gson = new Gson();
		// On first run the stored value is the empty default, for which Gson returns null, so a
		// fresh record is created below.
		completeDownload = gson.fromJson(jsonCompleteDownload,
				CompleteDownload.class);
		if (completeDownload == null)
			completeDownload = new CompleteDownload();
		imageToDownload = new ArrayList<String>();
		countComplete = 0;
		// Image steps count from 1; modified() also resets this before the image pass.
		imageStep = 1;
	}

	/**
	 * Builds the failure popup and its cancel row, both of which the fail listener uses, so this
	 * must run before any download can fail.
	 */
	private void initPopup() {
		LayoutInflater inflate = getLayoutInflater();
		View textEntryView = inflate.inflate(R.layout.activity_start_popoup,
				null);
		// instantiate view
		activity_start_popup_cancel = (LinearLayout) textEntryView
				.findViewById(R.id.activity_start_popup_cancel);
		// load the view
		LinearLayout container = (LinearLayout) textEntryView
				.findViewById(R.id.activity_start_popoup_root);
		// set orientation
		container.setOrientation(LinearLayout.VERTICAL);
		// set popup
		popupMessage = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup's size is already MATCH_PARENT on both axes, so it fills the screen when
		// shown.
		popupMessage.setContentView(container);
		popupMessage.setAnimationStyle(R.style.PopupWindowAnimation);
	}

	/**
	 * Fetches json/lastModified and starts the sync; here the listeners are attached before
	 * execute. Runs at startup and again from the popup's refresh view.
	 */
	private void startApp() {
		jsonDownloaderTask = new JsonDownloaderTask();
		jsonDownloaderTask.addChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String temp = jsonDownloaderTask.getJson();
				if (temp != null) {
					Gson gson = new Gson();
					// The only place serverModified is set; a rerun from onActivityResult reuses
					// this value.
					serverModified = gson.fromJson(temp, Modified.class);
					modified();
				}
			}
		});
		jsonDownloaderTask.addChangeFailListener(propertyChangeFailListener);
		jsonDownloaderTask.execute(serverAdress + "json/lastModified");
	}

	private void clearData() {
		// A freshly constructed Modified is what clearData saves; modified() then compares it with
		// the server record.
		Modified modified = new Modified();
		Gson gson = new Gson();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("modified", gson.toJson(modified));
		editor.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start_activity_layout);

		// onCreate already runs on the UI thread, so this runs at once. The order matters because
		// startApp's listeners use the fields and popup set up by the first two calls.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				init();
				initPopup();
				startApp();
			}
		});
	}

	/**
	 * Handles the popup's views by ID. Cancel opens MainWindow without a result request, so
	 * onActivityResult does not run for it. The popup is dismissed after any click.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_start_popup_refresh:
			startApp();
			break;
		case R.id.activity_start_popup_cancel:
			Intent intent = new Intent(getApplicationContext(),
					MainWindow.class);
			startActivity(intent);
			break;
		}
		popupMessage.dismiss();
	}
}
