/*
 * Parsed point with the names of its normal and hover images, both saved under the "point_on_map"
 * folder, and a list of Coords.
 */
package pl.alsaZa.shopcenter.entity;

import android.content.Context;

import java.util.Date;
import java.util.List;

import pl.alsaZa.shopcenter.Global;
import pl.alsaZa.shopcenter.entity.struct.Coords;

/**
 * A point on the plan (cash machine, toilet...), an element of Point's list. Two instances are
 * equal when their ids are, so points parsed separately can be matched.
 */
public class PointEntity {
	private Long id;
	private String name;
	private String imageNormal;
	private String imageHover;
	private Date lastEdit;
	private List<Coords> coords;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageNormal() {
		return imageNormal;
	}

	public String getImageHover() {
		return imageHover;
	}

	public String getImageNormalPathOnSD(Context context) {
		return Global.bitmapPath(imageNormal, "point_on_map", context);
	}

	public String getImageHoverPathOnSD(Context context) {
		return Global.bitmapPath(imageHover, "point_on_map", context);
	}

	public Date getLastEdit() {
		return lastEdit;
	}

	public List<Coords> getCoords() {
		return coords;
	}

	@Override
	public boolean equals(Object o) {
		// Without an id a point equals only itself; with one, any PointEntity with the same id
		// matches, whatever its other fields hold.
		return o == this || (o instanceof PointEntity && id != null && id.equals(((PointEntity) o).id));
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which keeps hashCode consistent with equals, so such points can
		// still go in a HashSet.
		return id != null ? id.hashCode() : 0;
	}
}
