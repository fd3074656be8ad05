/*
 * Lets the user create or edit one product and hands it back to the caller as JSON. onCreate runs
 * init, which loads saved favourites into a pick dialog and saved shops into the shop spinner,
 * then editProduct, which fills the form when the intent carries a product. Every button goes
 * through onClick, and completeEdit copies the form into currentProduct, checks the name and the
 * unit value, and marks each bad field with a red tooltip. When the input is valid it saves the
 * photo under the product UUID, sets the result and finishes. The photo comes back from
 * CameraActivity through onActivityResult and is held in bitmap until then.
 */
package pl.alsaZa.shopcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.google.gson.Gson;
import com.haarman.supertooltips.ToolTip;
import com.haarman.supertooltips.ToolTipRelativeLayout;
import com.haarman.supertooltips.ToolTipView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.alsaZa.shopcenter.entity.ProductEntity;
import pl.alsaZa.shopcenter.entity.ProductList;
import pl.alsaZa.shopcenter.entity.Shop;
import pl.alsaZa.shopcenter.layout.CheckableImageView;
import pl.alsaZa.shopcenter.layout.QuitButton;
import pl.alsaZa.shopcenter.layout.ToolbarAdapter;

public class AddProductActivity extends Activity {

	/**
	 * Request code for the camera activity; onActivityResult only accepts results carrying this
	 * same code.
	 */
	static int REQUEST_CODE = 0;
	/**
	 * Photo that will be written on a valid finish; it is set from the stored file in
	 * completeAllInput or from the camera result.
	 */
	private Bitmap bitmap;
	/**
	 * Favourites parsed from the "productLike" entry; the dialog lists them in this list's order.
	 */
	private ProductList products;
	/**
	 * Built by createLikeList only when favourites were parsed, so it stays null otherwise.
	 */
	AlertDialog alert;
	SharedPreferences settings;
	/**
	 * Product being edited; its UUID names the photo file and it is the object returned as the
	 * result.
	 */
	ProductEntity currentProduct;

	QuitButton quitButton;

	private ToolbarAdapter mAdapter = new ToolbarAdapter(
			AddProductActivity.this, 7);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_add);
		
		// init must run first: completeAllInput selects a shop by its label, which needs the
		// adapter that addItemsOnSpinner sets.
		init();
		editProduct();
	}

	@Override
	public void onDestroy() {
		mAdapter.finishDialog();
		super.onDestroy();
	}

	private void editProduct() {

		Bundle extras = getIntent().getExtras();

		// Any extras bundle is taken as edit mode, so the parsed product keeps its id and its
		// stored photo is found again.
		if (extras != null) {
			// get data via the key
			String jsonEditProduct = extras.getString("editProduct");
			Gson gson = new Gson();
			currentProduct = gson.fromJson(jsonEditProduct, ProductEntity.class);
			completeAllInput(currentProduct);

		} else
			currentProduct = new ProductEntity();
	}

	/**
	 * Dialog items follow the favourites' list order, so the clicked index `which` picks the
	 * matching product directly; item 0 starts checked.
	 */
	private void createLikeList() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Lista ulubionych");

		List<CharSequence> choiceList = new ArrayList<CharSequence>();

		for (ProductEntity product : products.getProducts()) {
			choiceList.add(product.getProductName());
		}

		CharSequence[] input = choiceList.toArray(new CharSequence[0]);

		int selected = 0;

		builder.setSingleChoiceItems(input, selected,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						completeAllInput(products.getProducts().get(which));
						alert.dismiss();
					}
				});

		alert = builder.create();
	}

	/**
	 * The parameter hides the field, so picking a favourite only copies its values into the form;
	 * completeEdit later writes them into the edited product, which keeps its own id.
	 */
	private void completeAllInput(ProductEntity currentProduct) {
		((EditText) findViewById(R.id.product_add_name))
				.setText(currentProduct.getProductName());
		((EditText) findViewById(R.id.product_unit_value_int)).setText(String
				.valueOf(currentProduct.getValueUnit()));

		Spinner unitSpinner = (Spinner) findViewById(R.id.product_add_unit_string);
		// The unit is matched by its label, ignoring case; if no label matches, the first unit is
		// chosen.
		unitSpinner.setSelection(getIndex(unitSpinner,
				currentProduct.getUnitChoice()));

		((CompoundButton) findViewById(R.id.enabled))
				.setChecked(currentProduct.getComplete());

		Spinner shopSpinner = (Spinner) findViewById(R.id.product_new_spinner_shop);
		// The stored shop name is the full spinner label, for example "X, Poziom 1", so it matches
		// the same entry again.
		shopSpinner.setSelection(getIndex(shopSpinner,
				currentProduct.getShopName()));

		// Photos are stored as a file named by the product UUID under ch_bronowice/camera, the
		// same path saveImage writes to. If the file is missing, decodeFile returns null and the
		// logo and the photo to save are left as they were.
		final String path = Global.getPath(getApplicationContext())
				+ "/ch_bronowice/camera/" + currentProduct.getId().toString();

		Bitmap photo = BitmapFactory.decodeFile(path);

		if (photo != null) {
			bitmap = photo;
			ImageView logo = (ImageView) findViewById(R.id.product_new_logo);
			logo.setImageBitmap(bitmap);
		}

	}

	/**
	 * Scans the items in order and returns the first one whose text equals myString, ignoring
	 * case. Without a match it returns 0, which for the shop spinner is the placeholder.
	 */
	private int getIndex(Spinner spinner, String myString) {

		int index = 0;

		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString()
					.equalsIgnoreCase(myString)) {
				index = i;
				break;
			}
		}

		return index;

	}

	public void initToolbar() {
		HorizontalListView listview = (HorizontalListView) findViewById(R.id.toolbar);

		listview.setAdapter(mAdapter);

		// Each toolbar click hands the clicked view to the adapter, which decides what it does.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapter.click(view);
			}
		});
	}

	public void init() {
		initToolbar();

		Gson gson = new Gson();
		String jsonLike = Global.getJsonEntity("productLike",
				getApplicationContext());
		// When no favourites are parsed, an empty list takes their place and no dialog is built.
		products = gson.fromJson(jsonLike, ProductList.class);

		if (products == null)
			products = new ProductList();
		else
			createLikeList();

		mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.add_product_tooltipframelayout);
		// Created here because every onClick starts by clearing this list.
		mRedToolTipView = new ArrayList<ToolTipView>();

		addItemsOnSpinner();

	}


	/**
	 * Moves the unit spinner selection by one position.
	 * 
	 * @param add
	 *            if true selects the next unit, otherwise the previous one
	 */
	public void selectUnit(Boolean add) {
		Spinner spinner = (Spinner) findViewById(R.id.product_add_unit_string);

		int current = spinner.getSelectedItemPosition();
		int count = spinner.getCount();
		Log.d("pager", "active=" + current + ", count=" + count);

		// Stays inside 0..count-1: with 3 units and the third selected, a further step up leaves
		// it as it is.
		if (add) {
			if (current < count - 1)
				spinner.setSelection(current + 1);
		} else {
			if (current > 0)
				spinner.setSelection(current - 1);
		}
	}

	@SuppressLint("CutPasteId")
	public void onClick(View v) {

		// Any button press first clears the old error balloons, so only the errors from the latest
		// check are shown.
		removeAllRedToolTip();

		switch (v.getId()) {

		case R.id.info: {
			Intent i = new Intent(v.getContext(), InfoActivity.class);
			startActivity(i);
			finish();
		}
			break;

		case R.id.product_add_like_image:

			// The like icon flips state with each press while the dialog is opened or closed.
			if (products.getProducts().size() != 0) {
				((CheckableImageView) findViewById(R.id.product_add_like_image))
						.toggle();
				if (alert.isShowing()) {
					alert.dismiss();
				} else
					alert.show();
			} else
				Toast.makeText(getApplicationContext(),
						"Niestety nie posiadasz ulubionych produkt\u00f3w",
						Toast.LENGTH_SHORT).show();
			break;

		case R.id.product_plus_unit:
			count((EditText) findViewById(R.id.product_unit_value_int), 1);
			break;
		case R.id.product_plus_spinner:
			selectUnit(true);
			break;
		case R.id.product_minus_unit:
			count((EditText) findViewById(R.id.product_unit_value_int), -1);
			break;
		case R.id.product_minus_spinner:
			selectUnit(false);
			break;
		case R.id.product_new_take_photo:
			dispatchTakePictureIntent(REQUEST_CODE);
			break;

		case R.id.product_cancel:
			completeEdit(false);
			break;

		case R.id.product_accept:
			completeEdit(true);
			break;
		}
	}


	/**
	 * Both accept and cancel check the form, and both only finish when it is valid; they differ
	 * only in the result code. All errors are gathered before the decision, so several balloons
	 * can show at once.
	 */
	private void completeEdit(Boolean accept) {

		Boolean complete = true;
		
		String productName = ((EditText) findViewById(R.id.product_add_name)).getText().toString();
		
		if (productName.trim()
				.equalsIgnoreCase("")) {
			addRedToolTipView(R.id.product_add_name,
					"Nie wprowadzono nazwy produktu");
			complete = false;
		}
		
		// The form is written into currentProduct even when a check fails; only finishing depends
		// on complete.
		currentProduct.setProductName(productName);

		currentProduct.setShopName(((Spinner) findViewById(R.id.product_new_spinner_shop))
				.getSelectedItem().toString());
		
		try
		{
			// Text above 2147483647 cannot be parsed into an int and goes to the catch, as does an
			// empty field, which is asked for like a negative. Zero is accepted and only negatives
			// are rejected.
			int valueUnit = Integer.parseInt(((EditText) findViewById(R.id.product_unit_value_int)).getText().toString());
			if(valueUnit < 0)
			{
				addRedToolTipView(R.id.product_unit_value_int,
						"Wprowad\u017a warto\u015bc dodatni\u0105");				
				complete = false;
			}
			currentProduct.setValueUnit(valueUnit);
		}
		catch(NumberFormatException e)
		{
			addRedToolTipView(R.id.product_unit_value_int,
					((EditText) findViewById(R.id.product_unit_value_int)).length() == 0
							? "Wprowad\u017a warto\u015bc dodatni\u0105" : "Zbyt du\u017ca liczba");
			complete = false;
		}

		currentProduct.setUnitChoice(((Spinner) findViewById(R.id.product_add_unit_string))
				.getSelectedItem().toString());
		
		currentProduct.setComplete( ((CompoundButton) findViewById(R.id.enabled)).isChecked() );

		if (complete)
		{
			Intent returnIntent = new Intent();
			
			
			// The photo is written only on finish, replacing any older file with the same UUID.
			if (bitmap != null) {
				saveImage(bitmap, currentProduct.getId());
			}
			
			Gson gson = new Gson();
			
			// The caller reads the product back as JSON from the "result" extra.
			returnIntent.putExtra("result", gson.toJson(currentProduct));

			if(accept){
				setResult(RESULT_OK, returnIntent);
			} else {
				setResult(RESULT_CANCELED, returnIntent);
			}

			finish();
		}
	}

	// aparat
	private void dispatchTakePictureIntent(int actionCode) {

		// CameraActivity is started for a result, and the photo is read in onActivityResult.
		Intent takePictureIntent = new Intent(this, CameraActivity.class);
		startActivityForResult(takePictureIntent, actionCode);
	}

	/**
	 * 
	 * Extend product unit, by one or more count.
	 * 
	 * @param edit
	 *            this is place for change value
	 * @param many
	 *            amount to add, may be negative
	 * 
	 */
	private void count(EditText edit, int many) {
		// Adds many to the field value, so "4" with -1 gives "3". There is no lower bound here;
		// negatives are rejected on accept. An empty field, or a number too large for an int,
		// counts from 0.
		try {
			edit.setText(String.valueOf(Integer.parseInt(edit.getText().toString())
					+ many));
		} catch (NumberFormatException e) {
			edit.setText(String.valueOf(many));
		}
	}

	/**
	 * 
	 * Add items to Spinner shop component, from sharedPrefs
	 * 
	 */
	public void addItemsOnSpinner() {
		Gson gson = new Gson();

		SharedPreferences app_preferences = getApplicationContext()
				.getSharedPreferences("entity", MODE_PRIVATE);
		String jsonShop = app_preferences.getString("shop", "");
		Shop shops = gson.fromJson(jsonShop, Shop.class);

		Spinner shopSpinner = (Spinner) findViewById(R.id.product_new_spinner_shop);
		List<String> list = new ArrayList<String>();
		// The placeholder sits at index 0, so spinner position n corresponds to shops.getShop()
		// entry n-1. Each label shows only the first level. Before any shop is saved only the
		// placeholder is listed.
		list.add("Nie wybrano sklepu");
		if (shops != null)
			for (Shop.ShopEntity s : shops.getShop()) {
				list.add(s.getName() + ", Poziom " + s.getLevel()[0]);
			}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shopSpinner.setAdapter(dataAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// A cancelled camera leaves the current photo in place.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
		
			// The old bitmap is recycled before it is replaced, freeing its pixel memory.
			if (bitmap != null) {
				bitmap.recycle();
				System.gc();
			}

			// The new photo is read from the "data" extra of the returned intent.
			bitmap = (Bitmap) data.getExtras().get("data");

			ImageView logo = (ImageView) findViewById(R.id.product_new_logo);
			logo.setImageBitmap(bitmap);
		}
	}
	
    /**
     * Does the same recycling as onActivityResult and does nothing for a null bitmap.
     */
    public static void clearBitmap(Bitmap bm) {
        if (bm != null) {
        	bm.recycle();
            System.gc();
        }
    }

	/**
	 * 
	 * Save image in selected folder.
	 * 
	 * @param image
	 *            Save selected image.
	 * @param id
	 *            Insert id for image name
	 */
	private void saveImage(Bitmap image, UUID id) {
		String folder = "camera";
		String imageName = id.toString();

		String path = Global.getPath(getApplicationContext());

		path += "/ch_bronowice/" + folder;
		FileOutputStream fos = null;
		try {
			new File(path).mkdirs();

			fos = new FileOutputStream(path + "/" + imageName);
			if (image != null)
				image.compress(Bitmap.CompressFormat.PNG, 100, fos);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 
	 * ToolTip part.
	 * 
	 * Red balloons shown next to invalid input fields.
	 * 
	 */

	private List<ToolTipView> mRedToolTipView;

	private ToolTipRelativeLayout mToolTipFrameLayout;

	/**
	 * Each balloon is tagged with the id of its field. Clicking it removes the balloons tagged
	 * with that same field id from both the screen and the list.
	 */
	private void addRedToolTipView(final Integer idView, final String inputText) {

		final ToolTipView toolTip = mToolTipFrameLayout.showToolTipForView(
				new ToolTip().withText(inputText).withColor(
						Color.parseColor("#ff4444")), findViewById(idView));

		toolTip.setTag(R.id.click_item, idView);

		toolTip.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {

			@Override
			public void onToolTipViewClicked(ToolTipView toolTipView) {

				int id = (Integer) toolTipView.getTag(R.id.click_item);

				for (int i = 0; i < mRedToolTipView.size(); i++) {
					// The Integer tag is unboxed before the == test, so field ids are compared by
					// value.
					if (((Integer) mRedToolTipView.get(i).getTag(
							R.id.click_item)) == id) {
						mRedToolTipView.get(i).remove();
						mRedToolTipView.remove(i);
					}
				}

			}
		});

		mRedToolTipView.add(toolTip);
	}

	/**
	 * 
	 * Remove all active ToolTip from ToolTipView
	 * 
	 */
	private void removeAllRedToolTip() {
		// Takes every balloon off the screen, then empties the list so that old views are not
		// removed a second time.
		for (int i = 0; i < mRedToolTipView.size(); i++) {
			mRedToolTipView.get(i).remove();
		}
		mRedToolTipView.clear();
	}

}
