/*
 * Holds the map markers of one overlay and shows a marker's title and text in a dialog when it is
 * tapped. Tests read the markers back through size and createItem.
 */
package th.in.meen.bustracking;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;

	public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom puts the marker's bottom centre on its point, so the image sits above
		// the point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must follow each add, or the overlay keeps drawing and hit-testing the old item
		// count.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = mOverlays.get(index);
		MeenUtil.showDialog(mContext, item.getTitle(), item.getSnippet(), "ตกลง", null, null, null);
		// Returning true consumes the tap, so the map does not handle it as well.
		return true;
	}
}
