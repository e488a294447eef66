/* Stands in for the device's Google Maps library (com.google.android.maps), which is not served as a
 * package: a plain map with no tiles, drawn and tapped through its overlays. */
package com.google.android.maps;

import android.app.Activity;

/**
 * Unlike the library, where a MapView must sit in a MapActivity, nothing here requires one.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
