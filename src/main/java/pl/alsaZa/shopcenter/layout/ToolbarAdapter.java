/*
 * Drives a fixed toolbar of ten entries. Each entry has a label, a normal icon and a highlighted
 * icon, held in parallel arrays indexed by position alongside the activity class that entry opens.
 * The index given to the constructor marks which entry is drawn highlighted and which tap is
 * ignored. getView writes each row's position into a hidden text view. click reads that position
 * back, shows a full-screen loading popup, starts the matching activity and finishes the current
 * one. finishDialog lets the host dismiss that popup.
 */
package pl.alsaZa.shopcenter.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import pl.alsaZa.shopcenter.CalendarActivity;
import pl.alsaZa.shopcenter.CultureRSSGoogleCardsActivity;
import pl.alsaZa.shopcenter.DiscountGoogleCardsActivity;
import pl.alsaZa.shopcenter.EventGoogleCardsActivity;
import pl.alsaZa.shopcenter.ExitActivity;
import pl.alsaZa.shopcenter.FacilitiesActivity;
import pl.alsaZa.shopcenter.InfoActivity;
import pl.alsaZa.shopcenter.MainWindow;
import pl.alsaZa.shopcenter.PlanActivity;
import pl.alsaZa.shopcenter.R;
import pl.alsaZa.shopcenter.ShopListActivity;
import pl.alsaZa.shopcenter.ShoppingListActivity;

public class ToolbarAdapter extends BaseAdapter {

	/**
	 * These arrays must keep the same order: position n in each describes the same entry and also
	 * indexes the activity array. getCount follows the length of this label array.
	 */
	private final String[] dataObjects = { "Home", "Plan\nGalerii",
			"Spis\nsklep\u00f3w", "Informacje", "Us\u0142ugi", "Promocje", "Wydarzenia",
			"Lista\nzakup\u00f3w", "Kalendarz", "Kultura" };
	private final int[] dataImage = { R.drawable.toolbar_home,
			R.drawable.toolbar_plan, R.drawable.toolbar_shop,
			R.drawable.toolbar_info, R.drawable.toolbar_services,
			R.drawable.toolbar_discount, R.drawable.toolbar_event,
			R.drawable.toolbar_shopping_list, R.drawable.toolbar_calendar,
			R.drawable.toolbar_culture };
	private final int[] dataImage_hover = { R.drawable.toolbar_home_hover,
			R.drawable.toolbar_plan_hover, R.drawable.toolbar_shop_hover,
			R.drawable.toolbar_info_hover, R.drawable.toolbar_services_hover,
			R.drawable.toolbar_discount_hover, R.drawable.toolbar_event_hover,
			R.drawable.toolbar_shopping_list_hover,
			R.drawable.toolbar_calendar_hover, R.drawable.toolbar_culture_hover };
	private final Class[] activity = { MainWindow.class,
			PlanActivity.class, ShopListActivity.class, InfoActivity.class,
			FacilitiesActivity.class, DiscountGoogleCardsActivity.class,
			EventGoogleCardsActivity.class, ShoppingListActivity.class,
			CalendarActivity.class, CultureRSSGoogleCardsActivity.class ,ExitActivity.class};

	/**
	 * Loading overlay shown while the next screen starts. initPopup replaces it and finishDialog
	 * dismisses it.
	 */
	private PopupWindow mPopupMessage;

	/**
	 * Index of the entry for the current screen. That entry is drawn highlighted, and tapping it
	 * does nothing.
	 */
	private int mSelected;

	public ToolbarAdapter(int selected) {
		mSelected = selected;
	}

	public ToolbarAdapter(Context context, int selected) {
		mSelected = selected;
	}

	@Override
	public int getCount() {
		return dataObjects.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public void finishDialog() {
		if (mPopupMessage != null && mPopupMessage.isShowing())
			mPopupMessage.dismiss();
	}

	/**
	 * Any popup still showing is dismissed first, so only one overlay is on screen. The new popup
	 * fills the window. Exceptions from showing it are swallowed, so click still goes on to start
	 * the next screen.
	 */
	private void initPopup(View v) {
		if (mPopupMessage != null && mPopupMessage.isShowing())
			mPopupMessage.dismiss();

		LayoutInflater inflater = LayoutInflater.from(v.getContext());
		View textEntryView = inflater.inflate(
				R.layout.progress_loading_activity, null);
		mPopupMessage = new PopupWindow(textEntryView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		try {
			mPopupMessage.showAtLocation(v, Gravity.TOP, 0, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Expects a row built by getView: the view's tag must be its ViewHolder. Its context must also
	 * be an Activity, because that context is cast and finished after the new screen starts.
	 */
	public void click(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		// The position is parsed back from the hidden id text. For example, the text "5" selects
		// entry 5 and its activity.
		int selectedIndex = Integer.parseInt(holder.id.getText().toString());

		if (selectedIndex != mSelected) {	
			initPopup(v);
			
			holder.image.setImageResource(dataImage_hover[selectedIndex]);

			Intent i = new Intent(v.getContext(), activity[selectedIndex]);

			// Only entries 5 and 6 carry the "toolbar_click" extra, with the values "discount" and
			// "event". Every other entry starts its activity with no extra.
			if (selectedIndex == 5) {
				i.putExtra("toolbar_click", "discount");
			} else if (selectedIndex == 6) {
				i.putExtra("toolbar_click", "event");

			}
			v.getContext().startActivity(i);
			
			((Activity) v.getContext()).finish();
			
		}
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the selected index as its id, not its own position.
		return mSelected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own holder and tag.
		View vi = inflater.inflate(R.layout.toolbar, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) vi.findViewById(R.id.toolbar_title);
		viewHolder.image = (ImageView) vi.findViewById(R.id.toolbar_image);
		viewHolder.top = (ImageView) vi.findViewById(R.id.toolbar_top);
		viewHolder.id = (TextView) vi.findViewById(R.id.toolbar_id);

		vi.setTag(viewHolder);

		viewHolder.title.setText(dataObjects[position]);
		 viewHolder.image.setImageDrawable(parent.getContext().getResources()
		 .getDrawable(dataImage[position]));
		// click parses this text back into an index, so it must stay a plain decimal number.
		viewHolder.id.setText(String.valueOf(position));
		// The selected entry gets the hover icon, the accent text colour and the visible top
		// marker. Other rows only get the normal icon, so their title colour and marker come from
		// the layout.
		if (mSelected == position) {
			viewHolder.image
					.setImageDrawable(parent.getContext().getResources()
							.getDrawable(dataImage_hover[position]));
			viewHolder.title.setTextColor(Color.parseColor("#00aeef"));
			viewHolder.top.setVisibility(View.VISIBLE);
		} else {
			viewHolder.image.setImageDrawable(parent.getContext().getResources()
					.getDrawable(dataImage[position]));
		}

		return vi;
	}

	static class ViewHolder {
		protected TextView title, id;
		protected ImageView image, top;
	}
}
