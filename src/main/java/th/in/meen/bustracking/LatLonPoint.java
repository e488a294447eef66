/*
 * GeoPoint that also keeps the exact double coordinates it was built from.
 */
package th.in.meen.bustracking;

import com.google.android.maps.GeoPoint;

public class LatLonPoint extends GeoPoint {

	private double loc_lat;
	private double loc_long;

	public LatLonPoint(double latitude, double longitude) {
		// GeoPoint stores microdegrees as ints, so 13.75 becomes 13750000; the doubles keep full
		// precision.
		super((int) (latitude * 1E6), (int) (longitude * 1E6));
		loc_lat=latitude;
		loc_long=longitude;
	}
	
	public double getLat(){
		return loc_lat;
	}
	
	public double getLong(){
		return loc_long;
	}

}
