/* Stands in for the device's Google Maps library (com.google.android.maps), which is not served as a
 * package: a plain map with no tiles, drawn and tapped through its overlays. */
package com.google.android.maps;

import android.graphics.Point;

/** Maps degrees to pixels linearly around the map's current centre, 256 pixels round the world at zoom 0. */
public class Projection {

	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	private double pixelsPerE6() {
		return 256 * Math.pow(2, map.zoom) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(map.getWidth() / 2 + (in.getLongitudeE6() - map.center.getLongitudeE6()) * pixelsPerE6());
		// Latitude is linear here, not Mercator as in the library.
		out.y = (int) Math.round(map.getHeight() / 2 - (in.getLatitudeE6() - map.center.getLatitudeE6()) * pixelsPerE6());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		return new GeoPoint((int) Math.round(map.center.getLatitudeE6() - (y - map.getHeight() / 2) / pixelsPerE6()),
				(int) Math.round(map.center.getLongitudeE6() + (x - map.getWidth() / 2) / pixelsPerE6()));
	}
}
