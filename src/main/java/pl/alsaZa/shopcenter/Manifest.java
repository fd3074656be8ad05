/*
 * Holds the maps-receive permission name as a string constant.
 */
package pl.alsaZa.shopcenter;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "pl.alsaZa.shopcenter.InfoActivity.permission.MAPS_RECEIVE";
	}
}
