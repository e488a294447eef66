package th.in.meen.bustracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests read off the screen. */
class Screen {

	/**
	 * The access point that the server's data places at the stop สะพานควาย.
	 */
	static final String[] SAPHAN_KHWAI = { "00:1a:2b:3c:4d:31" };

	/** Waits for the alert with the given message, and returns it. */
	static AlertDialog alert(String message) throws InterruptedException {
		// The message must match too, since an earlier alert may still be the latest one showing.
		Device.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Points the app at a server that gives every request the same answer. */
	static void answer(String body) throws IOException {
		// Port 0 takes any free port, on loopback only; a backlog of 0 leaves the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length counts UTF-8 bytes, not characters: each Thai character takes three
			// bytes.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// Replaces Main.api directly; the bustrack.api setting plays no part in it.
		Main.api = new BusTrackAPI("http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idled so that what the click posts to the main thread runs before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(int id) {
		return ((TextView) Device.tab().findViewById(id)).getText().toString();
	}

	/** Searches the route tab from one stop name to another. */
	static TabDirection searchRoute(String from, String to) {
		// Tab 2 is the route search, as the TabDirection cast shows.
		Main.tabHost.setCurrentTab(2);
		TabDirection direction = (TabDirection) Device.tab();
		((TextView) direction.findViewById(R.id.autoCompleteTextView1)).setText(from);
		((TextView) direction.findViewById(R.id.autoCompleteTextView2)).setText(to);
		direction.findViewById(R.id.button1).performClick();
		return direction;
	}
}
