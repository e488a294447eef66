/*
 * Runs Main from launch through splash, version check, update download and WiFi positioning to the
 * tab screen, against the stub server or a port with nothing on it. Each test starts from
 * Device.serve or showTabs, which resets the shared static state. Each test then waits with
 * Device.until or Screen.alert, because the app's work runs on other threads and the main looper
 * has to be idled to let it finish.
 */
package th.in.meen.bustracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void splashThenConnectionFailure() throws Exception {
		Device.serve();
		// Opening and closing a socket on port 0 gives a free port that nothing listens on, so a
		// connection to it is refused.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// This overrides bustrack.api after serve has set it, while places.api still points at the
		// stub.
		System.setProperty("bustrack.api", "http://127.0.0.1:" + port + "/api.php");
		Main main = Device.launch(Device.SIAM);
		// Before the tabs exist, the first child of the tab content is the splash text.
		TextView splash = (TextView) ((ViewGroup) main.findViewById(android.R.id.tabcontent)).getChildAt(0);
		assertEquals("ติดตามรถประจำทาง", splash.getText().toString());
		Screen.alert("ผิดพลาด: การเชื่อมต่อล้มเหลว");
		// launch set tabHost to null, and a failed connection leaves it that way.
		assertNull(Main.tabHost);
	}

	@Test
	public void latestVersionFindsThePlaceAndOpensTheTabs() throws Exception {
		Device.serve();
		Main main = Device.launch(Device.SIAM);
		// The broadcast sent below reaches the app only once its receiver has been registered.
		Device.until(() -> main.receiverWifi != null);
		main.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)); // another app's scan
		// Exactly two Meen log lines that start with "{" must appear. The sleep and idle that
		// follow let the app finish its work before the tab widget is read.
		Device.until(() -> ShadowLog.getLogsForTag("Meen").stream().filter(log -> log.msg.startsWith("{")).count() == 2);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		TabWidget tabs = Main.tabHost.getTabWidget();
		String[] labels = { "คุณอยู่ที่นี่", "ค้นหารถประจำทาง", "ค้นหาเส้นทาง", "สถานที่ที่น่าสนใจ" };
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		}
		assertTrue(Device.tab() instanceof TabMap);
		assertEquals("สยาม", MeenShareMemory.currentGPName);
		assertEquals(6, MeenShareMemory.currentGP_stop_id);
	}

	@Test
	public void oldVersionDownloadsTheUpdateAndHandsItToTheInstaller() throws Exception {
		// Version 2 from the stub makes the app ask whether to update.
		Device.serve().setVersion(2);
		Main main = Device.launch(Device.SIAM);
		Screen.press(Screen.alert("มีโปรแกรมเวอร์ชั่นใหม่ ต้องการอัปเดตหรือไม่?"), AlertDialog.BUTTON_POSITIVE);
		Device.until(main::isFinishing);
		Intent install = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer intent must point at a file under the app's cache directory.
		assertTrue("kept in the app's own storage", install.getData().getPath().startsWith(main.getCacheDir().getPath()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] expected = Device.class.getClassLoader().getResourceAsStream("stub/update.apk").readAllBytes();
		// The downloaded file must match stub/update.apk byte for byte, compared here as text.
		assertEquals(new String(expected), new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void declinedUpdateGoesOnToPositioning() throws Exception {
		Device.serve().setVersion(2);
		Device.launch(Device.SIAM);
		Screen.press(Screen.alert("มีโปรแกรมเวอร์ชั่นใหม่ ต้องการอัปเดตหรือไม่?"), AlertDialog.BUTTON_NEGATIVE);
		Device.until(() -> Device.tab() instanceof TabMap && "สยาม".equals(MeenShareMemory.currentGPName));
	}

	@Test
	public void cancelledDownloadGoesOnToPositioning() throws Exception {
		Device.serve().setVersion(2);
		Main main = Device.launch(Device.SIAM);
		Screen.press(Screen.alert("มีโปรแกรมเวอร์ชั่นใหม่ ต้องการอัปเดตหรือไม่?"), AlertDialog.BUTTON_POSITIVE);
		// Waiting for progress above 0 makes the cancel land in the middle of the download.
		Device.until(() -> main.mProgressDialog != null && main.mProgressDialog.getProgress() > 0);
		main.mProgressDialog.cancel();
		Device.until(() -> Device.tab() instanceof TabMap && "สยาม".equals(MeenShareMemory.currentGPName));
		assertTrue(!main.isFinishing() && shadowOf((Activity) main).getNextStartedActivity() == null);
	}

	@Test
	public void failedDownloadGoesOnToPositioning() throws Exception {
		Device.serve().setVersion(2);
		Main main = Device.launch(Device.SIAM);
		AlertDialog ask = Screen.alert("มีโปรแกรมเวอร์ชั่นใหม่ ต้องการอัปเดตหรือไม่?");
		// The server stops after the question is shown but before it is answered, so the download
		// fails.
		Device.server.stop();
		Screen.press(ask, AlertDialog.BUTTON_POSITIVE);
		Screen.alert("ระบบล้มเหลวในการรับข้อมูลพิกัด ระบบจึงอาจจะไม่แสดงพิกัดปัจจุบันของท่าน");
		// A failed download has to close the progress dialog and go on to positioning, not finish
		// Main.
		assertTrue(!main.mProgressDialog.isShowing() && !main.isFinishing());
	}

	@Test
	public void unknownAccessPointsAreRetriedThenTheTabsOpenWithoutAPlace() throws Exception {
		Device.serve();
		// This address is unknown to the stub, so positioning fails.
		Device.launch("00:00:00:00:00:01");
		AlertDialog failed = Screen.alert("ระบบล้มเหลวในการรับข้อมูลพิกัด ระบบจึงอาจจะไม่แสดงพิกัดปัจจุบันของท่าน");
		long scans = ShadowLog.getLogsForTag("Meen").stream().filter(log -> log.msg.equals("WiFi scan result arrived")).count();
		// The Meen log must hold the scan line four times: the first scan and three retries.
		assertEquals("the first scan and three retries", 4, scans);
		Screen.press(failed, AlertDialog.BUTTON_POSITIVE);
		Device.until(() -> Device.tab() instanceof TabMap);
		// After the failure is dismissed the tabs still open, with no place set.
		assertNull(MeenShareMemory.currentGP);
	}

	@Test
	public void backOnEveryTabAsksBeforeLeaving() throws Exception {
		Main main = Device.showTabs(Device.SIAM);
		for (int i = 0; i < 4; i++) {
			Main.tabHost.setCurrentTab(i);
			assertTrue("the tab keeps the key from the tab screen",
					Device.tab().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			AlertDialog ask = Screen.alert("ท่านต้องการจะออกจากแอพพลิเคชันหรือไม่?");
			// No is pressed on the first three tabs and yes only on the last, because yes finishes
			// Main and would end the loop early.
			Screen.press(ask, i < 3 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE);
			assertEquals(i == 3, main.isFinishing());
		}
	}
}
