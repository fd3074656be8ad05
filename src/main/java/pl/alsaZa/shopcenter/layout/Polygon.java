/*
 * Holds a polygon as parallel vertex x and y lists, parsed from comma-separated integers or taken
 * as given, and answers point-in-polygon and centre-of-mass queries. contains walks each edge with
 * the even-odd crossing rule, and polygonCenterOfMass turns the lists into Points, gets the area
 * from PolygonArea and divides the centroid sums by six times that area. The last vertex always
 * closes back to the first.
 */
package pl.alsaZa.shopcenter.layout;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class Polygon {

	private List<Integer> polyX;
	private List<Integer> polyY;

	private int polySides;

	/**
	 * Splits on commas and parses each piece, so "10,20,30" gives [10, 20, 30]; spaces or an empty
	 * piece make parseInt throw NumberFormatException.
	 */
	private List<Integer> convertStringToArray(String input) {
		List<Integer> result = new ArrayList<Integer>();
		for (String s : input.split(",")) {
			Integer i = Integer.parseInt(s);
			result.add(i);
		}

		return result;
	}

	public Polygon(String px, String py) {
		this.polyX = convertStringToArray(px);
		this.polyY = convertStringToArray(py);
		// The side count comes from the y list alone, so both strings need the same number of
		// values.
		this.polySides = polyY.size();
	}

	public Polygon(List<Integer> px, List<Integer> py, int ps) {
		this.polyX = px;
		this.polyY = py;
		this.polySides = ps;
	}

	public boolean contains(int x, int y) {

		int i, j = polySides - 1;
		boolean oddTransitions = false;

		// j trails i by one, so the first pass pairs the last vertex with the first. For the
		// square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only edges 3-0 and 1-2 straddle
		// y=5. Their crossings at x=0 and x=10 give one crossing left of 5, so the result is true.
		for (i = 0; i < polySides; j = i++) {
			if ((polyY.get(i) < y && polyY.get(j) >= y)
					|| (polyY.get(j) < y && polyY.get(i) >= y)) {
				if (polyX.get(i) + (double) (y - polyY.get(i)) / (polyY.get(j) - polyY.get(i))
						* (polyX.get(j) - polyX.get(i)) < x) {
					if (oddTransitions == true) {
						oddTransitions = false;
					} else {
						oddTransitions = true;
					}
				}
			}
		}
		return oddTransitions;
	}

    public static double PolygonArea(Point[] polygon, int N)
    {
        double area = 0;
        
        for (int i = 0; i < N; i++)
        {
            int j = (i + 1) % N;
            area += polygon[i].x * polygon[j].y;
            area -= polygon[i].y * polygon[j].x;
        }

        area /= 2.0;
        return(Math.abs(area));
    }

	public Point polygonCenterOfMass() {
		int N = polyY.size();
		Point[] polygon = new Point[N];
		for (int q = 0; q < N; q++) {
			int x = polyX.get(q);
			int y = polyY.get(q);
			polygon[q] = new Point(x, y);
		}

		double cx = 0, cy = 0;
		double A = PolygonArea(polygon, N);
		int i, j;

		double factor = 0;
		for (i = 0; i < N; i++) {
			j = (i + 1) % N;
            factor = (polygon[i].x * polygon[j].y
                    - polygon[j].x * polygon[i].y);
            cx += (polygon[i].x + polygon[j].x) * factor;
            cy += (polygon[i].y + polygon[j].y) * factor;
		}
		
		A *= 6.0f;
		factor = 1 / A;
        cx *= factor;
        cy *= factor;
        // PolygonArea is unsigned while cx and cy keep the sign of the vertex order, so a
        // clockwise outline gives negative values that abs turns positive.
        int cxInt = (int) Math.abs(Math.round(cx));
        int cyInt = (int) Math.abs(Math.round(cy));
        return new Point(cxInt, cyInt);
	}
}
