/*
 * Feeds a ViewPager with an indicator, in one of four modes picked by the int passed to the
 * constructors: 0 for discounts, 2 for bundled FAQ images, 3 for views added at runtime, and any
 * other value for events. Discount and event modes re-read their list as Gson JSON from the
 * "entity" shared preferences on every call, so the context must be set. Their image paths are
 * built under Global.getPath from the last segment of each item's image value. init picks the mode
 * and the page count, and getItem, getTitle, getDescription and getImage then index that list,
 * several of them wrapping the position with modulo.
 */
package pl.alsaZa.shopcenter.layout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.google.gson.Gson;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.alsaZa.shopcenter.Global;
import pl.alsaZa.shopcenter.R;
import pl.alsaZa.shopcenter.entity.Discount;
import pl.alsaZa.shopcenter.entity.Event;

public class ViewPagerAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {
	Context mContext;

	/**
	 * Three bundled images for FAQ mode. getItem cycles through them by position.
	 */
	protected static final int[] CONTENT_faq = new int[] {
			R.drawable.faq_1,R.drawable.faq_2,  R.drawable.sample_discount2 };

	/**
	 * Page count returned by getCount. setCount keeps it between 1 and 5, except where init sets
	 * it to zero for an empty list or addContentLayout sets it directly.
	 */
	private int mCount = 5;

	private Choice choice;
	private List<View> content_Layout;

	private int width, height;

	/**
	 * Mode of the adapter. setChoice switches on the int value, and each content method branches
	 * on the mode.
	 */
	public enum Choice {
		Discount(0), Event(1), FAQ(2), Plan_Menu(3);

		int value;

		Choice(int t) {
			value = t;
		}

		public int getValue() {
			return value;
		}
	}

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
		choice = Choice.Discount;
	}

	/**
	 * Each added view becomes a page, and the count is set straight to the list size, bypassing
	 * setCount's 1 to 5 range. For example, seven views give seven pages. The list is created only
	 * by init in mode 3.
	 */
	public void addContentLayout(View view) {
		content_Layout.add(view);
		mCount = content_Layout.size();

	}

	public ViewPagerAdapter(FragmentManager fm, int choice) {
		super(fm);
		init(fm, choice);
	}

	public ViewPagerAdapter(FragmentManager fm, int choice, Context context) {
		super(fm);
		mContext = context;
		init(fm, choice);
	}

	public ViewPagerAdapter(FragmentManager fm, int choice, Context context,
			int width, int height) {
		super(fm);
		this.width = width;
		this.height = height;
		mContext = context;
		init(fm, choice);

	}

	/**
	 * Sets the default count for each mode: five for discounts and events, three for FAQ, and the
	 * content list size for plan mode. In plan mode that size is zero during init, so setCount
	 * turns it into five until views are added.
	 */
	private void setChoice(Choice choice) {
		switch (choice.getValue()) {
		case 0:
			setCount(5);
			break;
		case 1:
			setCount(5);

			break;

		case 2:
			setCount(3);
			break;
		case 3:
			setCount(content_Layout.size());

			break;

		default:
			break;
		}

		this.choice = choice;
	}

	/**
	 * mContext must be set for any mode other than 2 and 3, because the stored discount or event
	 * JSON is read here to size the pager.
	 */
	private void init(FragmentManager fm, int choice) {
		if (choice == 0) {
			this.choice = Choice.Discount;
			setChoice(this.choice);
			Gson gson = new Gson();
			String jsonDiscount = mContext.getApplicationContext()
					.getSharedPreferences("entity", Context.MODE_PRIVATE)
					.getString("discount", "");
			Discount discountList = gson.fromJson(jsonDiscount, Discount.class);

			// The page count follows the stored items within setCount's range. For example, 8
			// discounts give 5 pages and 3 give 3; none give no pages.
			if (discountList.getDiscount().isEmpty())
				mCount = 0;
			else
				setCount(discountList.getDiscount().size());
		} else if (choice == 2) {
			this.choice = Choice.FAQ;
			setChoice(this.choice);
		} else if (choice == 3) {
			this.choice = Choice.Plan_Menu;
			// The list must exist before setChoice runs, because setChoice reads its size.
			content_Layout = new ArrayList<View>();
			setChoice(this.choice);
		} else {
			this.choice = Choice.Event;
			setChoice(this.choice);

			Gson gson = new Gson();
			String jsonEvent = mContext.getApplicationContext()
					.getSharedPreferences("entity", Context.MODE_PRIVATE)
					.getString("event", "");
			Event eventList = gson.fromJson(jsonEvent, Event.class);

			// As in the discount branch, an empty event list leaves no pages and a longer list is
			// capped at five.
			if (eventList.getEvent().isEmpty())
				mCount = 0;
			else
				setCount(eventList.getEvent().size());
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = null;

		// This default type is used for FAQ pages. Discount and event pages load files from
		// storage as SdImage at the given width and height, and plan pages wrap a View as Layout.
		ImageFragment.TypeContent type = ImageFragment.TypeContent.Image;

		if (choice.equals(Choice.Discount)) {

			Gson gson = new Gson();
			String jsonDiscount = mContext.getApplicationContext()
					.getSharedPreferences("entity", Context.MODE_PRIVATE)
					.getString("discount", "");
			Discount discountList = gson.fromJson(jsonDiscount, Discount.class);
			// The position wraps over the list: position 7 with 3 discounts uses item 1. Only the
			// file name after the last slash is kept, and it is looked for in the local discount
			// folder.
			String fileName[] = discountList.getDiscount()
					.get(position % discountList.getDiscount().size()).getImg()
					.split("/");
			String icon = fileName[fileName.length - 1];

			String url = Global.getPath(mContext)
					+ "/ch_bronowice/" + "discount" + "/"
					+ icon;

			f = ImageFragment.newInstance(url, ImageFragment.TypeContent.SdImage, width,
					height);

		} else if (choice.equals(Choice.FAQ)) {
			f = ImageFragment.newInstance(CONTENT_faq[position % CONTENT_faq.length],
					type);
		} else if (choice.equals(Choice.Plan_Menu)) {
			type = ImageFragment.TypeContent.Layout;
			f = ImageFragment.newInstance(
					content_Layout.get(position % content_Layout.size()), type);
		} else {

			Gson gson = new Gson();
			String jsonEvent = mContext.getApplicationContext()
					.getSharedPreferences("entity", Context.MODE_PRIVATE)
					.getString("event", "");
			Event eventList = gson.fromJson(jsonEvent, Event.class);
			String fileName[] = eventList.getEvent()
					.get(position % eventList.getEvent().size()).getImg()
					.split("/");
			String icon = fileName[fileName.length - 1];

			String url = Global.getPath(mContext)
					+ "/ch_bronowice/" + "event" + "/"
					+ icon;

			f = ImageFragment.newInstance(url, ImageFragment.TypeContent.SdImage, width,
					height);

		}

		return f;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		String title = "";

		// The list is indexed with the raw position, without wrapping. Any mode other than
		// Discount reads the event list here.
		if (choice.equals(Choice.Discount)) {
			Gson gson = new Gson();
			String jsonDiscount = mContext.getApplicationContext()
					.getSharedPreferences("entity",
							Context.MODE_PRIVATE).getString(
							"discount", "");
			Discount discountList = gson.fromJson(jsonDiscount, Discount.class);
			title = discountList.getDiscount().get(position).getTitle();
		} else {
			Gson gson = new Gson();
			String jsonEvent = mContext
					.getApplicationContext()
					.getSharedPreferences("entity",
							Context.MODE_PRIVATE).getString(
							"event", ""
									);
			Event eventList = gson.fromJson(jsonEvent, Event.class);
			title = eventList.getEvent().get(position).getTitle();
		}

		return title;
	}

	@Override
	public int getIconResId(int index) {

		// Every page uses the same indicator drawable.
		return R.drawable.viewpager_indicator;
	}

	/**
	 * Values from 1 to 5 are stored and the pager is notified of the change. Any other value,
	 * including 0 or a negative one, becomes 5 through the recursive call; for example, 8 gives 5.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= 5) {
			mCount = count;
			notifyDataSetChanged();
		} else {
			setCount(5);
		}
	}

	@Override
	public String getDescription(int position) {
		String description = "";
		if (choice.equals(Choice.Discount)) {
			Gson gson = new Gson();
			String jsonDiscount = mContext.getApplicationContext()
					.getSharedPreferences("entity",
							Context.MODE_PRIVATE).getString(
							"discount", "");
			Discount discountList = gson.fromJson(jsonDiscount, Discount.class);
			description = discountList
					.getDiscount()
					.get(position % discountList.getDiscount().size())
					.getDescription();
		} else {
			Gson gson = new Gson();
			String jsonEvent = mContext
					.getApplicationContext()
					.getSharedPreferences("entity",
							Context.MODE_PRIVATE).getString(
							"event", ""
									);
			Event eventList = gson.fromJson(jsonEvent, Event.class);
			description = eventList.getEvent()
					.get(position % eventList.getEvent().size())
					.getDescription();
		}
		// A description longer than 50 characters is cut to its first 45 plus "...", 48 characters
		// in all. A description of 50 characters or fewer passes unchanged.
		if (description.length() > 50) {
			description = description.substring(0, 45);
			description = description + "...";

		}

		return description;
	}

	@Override
	public String getTitle(int position) {
		String title = "";

		if (choice.equals(Choice.Discount)) {
			Gson gson = new Gson();
			String jsonDiscount = mContext.getApplicationContext()
					.getSharedPreferences("entity",
							Context.MODE_PRIVATE).getString(
							"discount", "");
			Discount discountList = gson.fromJson(jsonDiscount, Discount.class);
			title = discountList
					.getDiscount()
					.get(position % discountList.getDiscount().size())
					.getTitle();
		} else {
			Gson gson = new Gson();
			String jsonEvent = mContext
					.getApplicationContext()
					.getSharedPreferences("entity",
							Context.MODE_PRIVATE).getString(
							"event", ""
									);
			Event eventList = gson.fromJson(jsonEvent, Event.class);
			// The event branch uses the raw position, while the discount branch above wraps it.
			title = eventList.getEvent().get(position).getTitle();
		}

		// A title longer than 35 characters becomes its first 30 plus "...", 33 characters in all.
		if (title.length() > 35) {
			title = title.substring(0, 30);
			title = title + "...";
		}

		return title;
	}

	/**
	 * Builds the same local file path that getItem gives to discount or event pages, so a caller
	 * can get the image for a position without a fragment. Any mode other than Discount resolves
	 * an event image.
	 */
	public String getImage(int position) {

		Gson gson = new Gson();
		String path = "";

		if (choice.equals(Choice.Discount)) {
			String jsonDiscount = mContext.getApplicationContext()
					.getSharedPreferences("entity",
							Context.MODE_PRIVATE).getString(
							"discount", "");
			Discount discountList = gson.fromJson(jsonDiscount, Discount.class);
			String fileName[] = discountList
					.getDiscount()
					.get(position % discountList.getDiscount().size()).getImg()
					.split("/");
			String icon = fileName[fileName.length - 1];

			path = Global.getPath(mContext)
					+ "/ch_bronowice/" + "discount" + "/"
					+ icon;
		} else {
			String jsonEvent = mContext.getApplicationContext()
					.getSharedPreferences("entity",
							Context.MODE_PRIVATE).getString(
							"event", ""
									);
			Event eventList = gson.fromJson(jsonEvent, Event.class);
			String fileName[] = eventList.getEvent()
					.get(position % eventList.getEvent().size()).getImg()
					.split("/");
			String icon = fileName[fileName.length - 1];

			path = Global.getPath(mContext)
					+ "/ch_bronowice/" + "event" + "/"
					+ icon;

		}

		return path;
	}
}
