package th.in.meen.bustracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests read off the screen. */
class Screen {

	static final String[] SIAM = { "00:1a:2b:3c:4d:61", "00:1a:2b:3c:4d:62" };
	static final String[] SAPHAN_KHWAI = { "00:1a:2b:3c:4d:31" };

	/** Waits for the alert with the given message, and returns it. */
	static AlertDialog alert(String message) throws InterruptedException {
		Device.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String text(int id) {
		return ((TextView) Device.tab().findViewById(id)).getText().toString();
	}
}
