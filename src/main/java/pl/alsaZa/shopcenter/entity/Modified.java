/*
 * Tracks a modification date per data section and reports which sections need refreshing against a
 * newer set of dates. New entities start plan, calendar, city and sample at a far-future date and
 * the other sections at a far-past date. change compares field by field and returns numeric
 * section codes.
 */
package pl.alsaZa.shopcenter.entity;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class Modified {

	public class ModifiedEntity {
		public Date openingHours;
		public Date shop;
		public Date point_on_map;
		public Date event;
		public Date bus;
		public Date facilities;
		public Date discount;

		public Date sample;

		public Date calendar;

		public Date plan;
		
		public Date city;
		
		public ModifiedEntity(){
			try {
				Date future = new SimpleDateFormat("yyyy-MM-dd").parse("2100-01-01");
				plan = future;
				calendar = future;
				city = future;
				
				sample = future;
				Date past = new SimpleDateFormat("yyyy-MM-dd").parse("2000-01-01");
				discount = past;
				shop = past;
				event = past;
				facilities = past;
				bus = past;
				openingHours = past;
				point_on_map = past;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Resets sample to the far-future value, then adds a code for each field that is strictly
		 * earlier than the new entity's or still equals that value: bus 1, discount 5, facilities
		 * 6, point_on_map 7, openingHours 8, shop 10, event 11, city 12. Example: only shop
		 * earlier gives [10]. City left at its default is reported on every call. When nothing
		 * qualifies, the result is [-1].
		 */
		public List<Integer> change(ModifiedEntity newEntity) {
			try {
				sample = new SimpleDateFormat("yyyy-MM-dd").parse("2100-01-01");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			List<Integer> result = new ArrayList<Integer>();
			// plan and calendar are never compared.
			if(this.bus.before(newEntity.bus) || this.bus.equals(sample)){
				result.add(1);
			}
			if(this.discount.before(newEntity.discount) || this.discount.equals(sample)){
				result.add(5);
			}
			if(this.facilities.before(newEntity.facilities) || this.facilities.equals(sample)){
				result.add(6);
			}
			if(this.point_on_map.before(newEntity.point_on_map) || this.point_on_map.equals(sample)){
				result.add(7);
			}
			if(this.openingHours.before(newEntity.openingHours) || this.openingHours.equals(sample)){
				result.add(8);
			}
			if(this.shop.before(newEntity.shop) || this.shop.equals(sample)){
				result.add(10);
			}
			if(this.event.before(newEntity.event) || this.event.equals(sample)){
				result.add(11);
			}
			if(this.city.before(newEntity.city) || this.city.equals(sample)){
				result.add(12);
			}
			if(result.isEmpty()){
				result.add(-1);
			}
			
			return result;
		}

	}

	public ModifiedEntity modified = new ModifiedEntity();
}
