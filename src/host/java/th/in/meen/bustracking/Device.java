package th.in.meen.bustracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stub.StubServer;

/** Runs Main as the phone would here: the stub server serving, the settings pointing at it, WiFi around it. */
public class Device {

	/** The access points that the stub's data places at the stop สยาม. */
	public static final String[] SIAM = { "00:1a:2b:3c:4d:61", "00:1a:2b:3c:4d:62" };

	public static StubServer server;
	public static Main main;

	/** Starts a fresh stub server and points the settings bustrack.api and places.api at it. */
	public static StubServer serve() throws Exception {
		// A server left from an earlier call is stopped before the new one takes its place, so
		// only one serves.
		if (server != null) {
			server.stop();
		}
		server = new StubServer();
		System.setProperty("bustrack.api", server.apiUrl());
		System.setProperty("places.api", server.placesUrl());
		return server;
	}

	/** Launches Main as a new process would, with the given access points in the WiFi scan. */
	public static Main launch(String... bssids) {
		// Main and MeenShareMemory keep their state in static fields, which outlive an activity in
		// this JVM; they are set back here as a new process would start.
		Main.tabHost = null;
		MeenShareMemory.currentGP = null;
		MeenShareMemory.currentGPName = "";
		MeenShareMemory.currentGP_stop_id = -1;
		MeenShareMemory.obj1 = null;
		MeenShareMemory.action_code = MeenShareMemory.STATUS_NONE;
		MeenShareMemory.line = 0;
		main = Robolectric.buildActivity(Main.class).setup().get();
		List<ScanResult> scan = new ArrayList<ScanResult>();
		for (String bssid : bssids) {
			ScanResult result = new ScanResult();
			result.BSSID = bssid;
			scan.add(result);
		}
		// The scan is set only after setup(), so it counts for scans Main reads once the looper
		// runs in until(), not for any read during setup().
		shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
		return main;
	}

	/** Starts the server, launches Main with the access points, and waits for the tab screen with the place they give. */
	public static Main showTabs(String... bssids) throws Exception {
		serve();
		launch(bssids);
		// The tab screen can show without a place, when positioning fails, so the place is waited
		// for as well.
		until(() -> tab() instanceof TabMap && MeenShareMemory.currentGP != null);
		return main;
	}

	/** Runs the main looper, while the app's threads work, until the condition holds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// 20 seconds for the app's network threads; past that the test fails instead of hanging.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the screen did not come to the expected state");
			}
			// Work the app's threads post to the main thread runs only when the looper is idled;
			// the sleep gives those threads time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The activity of the tab that shows. */
	public static Activity tab() {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	public static MapView map() {
		return (MapView) tab().findViewById(R.id.mapview1);
	}

	/** The markers on the map of the tab that shows, as "title / text". */
	public static List<String> markers() {
		List<String> markers = new ArrayList<String>();
		for (Overlay overlay : map().getOverlays()) {
			if (overlay instanceof HelloItemizedOverlay) {
				// createItem is protected; it is reachable here because this class is in the same
				// package.
				for (int i = 0; i < ((HelloItemizedOverlay) overlay).size(); i++) {
					OverlayItem item = ((HelloItemizedOverlay) overlay).createItem(i);
					markers.add(item.getTitle() + " / " + item.getSnippet());
				}
			}
		}
		return markers;
	}
}
