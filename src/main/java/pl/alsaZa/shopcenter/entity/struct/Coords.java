/*
 * Holder with getters only; x and y are returned as the raw comma-separated strings, unparsed.
 */
package pl.alsaZa.shopcenter.entity.struct;

/**
 * Plan coordinates: comma-separated x and y lists ("100,300,300,100") in the plan's pixel space,
 * and the level they are on.
 */
public class Coords {
	private String x;
	private String y;
	private int level;

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	public int getLevel() {
		return level;
	}
}
