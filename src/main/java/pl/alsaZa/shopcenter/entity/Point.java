/*
 * Holds a list of map points and finds one by id.
 */
package pl.alsaZa.shopcenter.entity;

import java.util.Iterator;
import java.util.List;

public class Point {
	private List<PointEntity> point;

	public List<PointEntity> getPoint() {
		return point;
	}

	public void setPoint(List<PointEntity> point) {
		this.point = point;
	}
	
	/**
	 * Scans in order, comparing the boxed Long ids with equals so values rather than references
	 * match, and returns null when none matches.
	 */
	public PointEntity getPoint(Long id) {
        Iterator<PointEntity> iter = this.getPoint().iterator();
        while (iter.hasNext()) {
           PointEntity point = iter.next();
           if ( point.getId().equals(id) ) return point;
        }
		return null;
	}
	
}
