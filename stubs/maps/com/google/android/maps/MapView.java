/* Stands in for the device's Google Maps library (com.google.android.maps), which is not served as a
 * package: a plain map with no tiles, drawn and tapped through its overlays. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		// The plain map has no zoom controls of its own.
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(226, 236, 214));
		for (Overlay overlay : overlays) {
			// Only the non-shadow pass is drawn; the library draws each overlay with shadow true
			// first.
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drags never pan the map here, unlike the library's MapView.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(p, this)) {
				return true;
			}
		}
		return false;
	}
}
