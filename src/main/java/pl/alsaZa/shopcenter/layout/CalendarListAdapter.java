/*
 * Renders calendar entries from a DateCalendar as rows with times, title, an optional description
 * and a date header. Row views are recycled through a ViewHolder kept in the view tag, so every
 * bind resets each visibility it may have changed. Entries starting at 00:00 show as all-day. The
 * header shows one day, or a range when start and end fall on different days.
 */
package pl.alsaZa.shopcenter.layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.alsaZa.shopcenter.R;
import pl.alsaZa.shopcenter.entity.DateCalendar;
import pl.alsaZa.shopcenter.entity.DateEntity;

public class CalendarListAdapter extends BaseAdapter {

	private Activity activity;
	private List<DateEntity> date;
	private List<Date> usedDate;

	public void clear() {
		this.usedDate.clear();

	}

	public CalendarListAdapter(Activity activity, DateCalendar date) {
		this.activity = activity;
		this.date = date.getDates();
		this.usedDate = new ArrayList<Date>();
	}

	@Override
	public int getCount() {
		return this.date != null ? this.date.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		View vi = view;

		if (vi == null) {
			// Only a newly inflated row looks up its children; recycled rows reuse the holder from
			// the tag.
			LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.calendar_list_row, null);

			holder = new ViewHolder();
			holder.start = (TextView) vi.findViewById(R.id.calendar_row_start_date);
			holder.end = (TextView) vi.findViewById(R.id.calendar_row_end_date);
			
			holder.title = (TextView) vi.findViewById(R.id.calendar_row_title);
			holder.description = (TextView) vi.findViewById(R.id.calendar_row_description);
			
			holder.divider = (LinearLayout) vi.findViewById(R.id.calendar_row_description_diver);
			
			
			holder.date = (TextView) vi.findViewById(R.id.calendar_row_date);
			holder.addToCalendar = (ImageView) vi.findViewById(R.id.add_to_calendar);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		final DateEntity dateEntity = this.date.get(position);
		// Set on every bind so the icon on a recycled row carries the current entry, stored under
		// the click_item key.
		holder.addToCalendar.setTag(R.id.click_item, dateEntity);

		// Both formatters use the default locale, so the header's month name and the same-day
		// comparison below follow it.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		SimpleDateFormat adf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

		holder.title.setText(dateEntity.getTitle());

		// Null or empty content hides both the description and its divider.
		if (dateEntity.getContent() == null || dateEntity.getContent().equals("")) {
			holder.description.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.description.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
		}

		// Text is set even when hidden, so a recycled row never keeps a previous entry's
		// description.
		holder.description.setText(dateEntity.getContent());
		
		// A start of exactly 00:00 counts as all-day: "Cały\ndzień" replaces the start time and
		// the end time is hidden, while for example 09:30 to 11:00 shows both times.
		if (sdf.format(dateEntity.getStart().getTime()).equals("00:00")) {
			holder.start.setText("Cały\ndzień");
			holder.end.setVisibility(View.GONE);

		} else {
			holder.start.setText(sdf.format(dateEntity.getStart().getTime()));
			holder.end.setText(sdf.format(dateEntity.getEnd().getTime()));
			holder.end.setVisibility(View.VISIBLE);
		}

		String start = adf.format(dateEntity.getStart().getTime());
		String end = adf.format(dateEntity.getEnd().getTime());
		
		// Reset before the checks below because a recycled row may have hidden it.
		holder.date.setVisibility(View.VISIBLE);
		
		// Start and end are compared as formatted days, so 10:00 to 23:59 on one day counts as a
		// single day.
		if (start.equals(end)) {
			// the date header is shown only for the first entry of a given day
			for (DateEntity temp : this.date) {
				// The scan stops at the first entry with the same getClearStart; the header stays
				// only if that entry has this entry's title and content, otherwise it is hidden.
				if (dateEntity.getClearStart().equals(temp.getClearStart())) {
					if (!dateEntity.getTitle().equals(temp.getTitle())) {
						holder.date.setVisibility(View.GONE);
					} else if (dateEntity.getContent() == null
							? temp.getContent() != null
							: !dateEntity.getContent().equals(temp.getContent())) {
						holder.date.setVisibility(View.GONE);
					}
					break;
				}
			}
			holder.date.setText(adf.format(dateEntity.getEnd().getTime()));
		} else {
			// Multi-day entries show "start do end", each in dd MMM yyyy form.
			holder.date.setText(new StringBuilder().append(
					adf.format(dateEntity.getStart().getTime())).append(" do ").append(
					adf.format(dateEntity.getEnd().getTime())).toString());
		}

		return vi;
	}

	static class ViewHolder {
		protected TextView start;
		protected TextView end;
		protected TextView title;
		protected TextView description;
		protected LinearLayout divider;
		protected TextView date;
		protected ImageView addToCalendar;
	}
}
