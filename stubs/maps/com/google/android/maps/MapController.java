/* Stands in for the device's Google Maps library (com.google.android.maps), which is not served as a
 * package: a plain map with no tiles, drawn and tapped through its overlays. */
package com.google.android.maps;

public class MapController {

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public int setZoom(int zoomLevel) {
		map.zoom = Math.max(1, Math.min(21, zoomLevel));
		map.invalidate();
		return map.zoom;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	/**
	 * Jumps to the point at once, where the library's animateTo pans there smoothly.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
