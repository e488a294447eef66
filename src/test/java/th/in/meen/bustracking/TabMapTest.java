/*
 * Tests TabMap: centring on the place, the marker tap dialog, bus tracking markers and the
 * poller's end, getTime's hop sums, a chosen route drawn as a red line, and route fetch errors.
 * Markers are read back through Device.markers. The route and error tests set MeenShareMemory
 * before they switch to tab 0, which is where the map tab picks up the action code.
 */
package th.in.meen.bustracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabMapTest {

	@Test
	public void mapZoomsToThePlaceAndATappedMarkerTellsItsText() throws Exception {
		Device.showTabs(Device.SIAM);
		MapView map = Device.map();
		// Moving away and zooming out first makes the centre button's effect measurable.
		map.getController().setCenter(new GeoPoint(0, 0));
		map.getController().setZoom(5);
		Device.tab().findViewById(R.id.btnCenter).performClick();
		Point at = map.getProjection().toPixels(MeenShareMemory.currentGP, null);
		// After centring, the place projects to the exact middle pixel of the map.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), at);
		Point north = map.getProjection().toPixels(new GeoPoint(13745600 + 1000, 100534100), null);
		// Two points 1000 E6 units apart that lie more than 100 pixels apart show a close zoom.
		assertTrue("zoomed in to street level", at.y - north.y > 100);

		// The tap falls 5 pixels above the point because HelloItemizedOverlay anchors each marker
		// at its bottom centre, so the image lies above the point.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
		AlertDialog dialog = Screen.alert("สยาม");
		assertEquals("คุณอยู่ที่นี่", shadowOf(dialog).getTitle());
	}

	@Test
	public void trackingShowsEachBusWithTheMinutesToTheUsersStop() throws Exception {
		Device.showTabs(Screen.SAPHAN_KHWAI);
		Main.tabHost.setCurrentTab(1);
		TabBusQuery query = (TabBusQuery) Device.tab();
		((EditText) query.findViewById(R.id.editText1)).setText("8");
		query.findViewById(R.id.button1).performClick();
		Device.until(() -> query.findViewById(R.id.btnTrack) != null);
		// Threads are recorded before tracking starts, so the new Timer thread can be picked out
		// afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		query.findViewById(R.id.btnTrack).performClick();
		// Three markers are expected: the user's stop and two buses.
		Device.until(() -> Device.tab() instanceof TabMap && Device.markers().size() == 3);
		assertEquals(Arrays.asList("คุณอยู่ที่นี่ / สะพานควาย",
				"รถประจำทาง - 8-01 / ตำแหน่งล่าสุด: อนุสาวรีย์ชัยสมรภูมิ\nเวลาโดยประมาณ: 8 นาที\nข้อมูลเมื่อเวลา: 2026-12-12 08:55:10",
				"รถประจำทาง - 8-02 / ตำแหน่งล่าสุด: จตุจักร\nเวลาโดยประมาณ: ไม่สามารถระบุได้\nข้อมูลเมื่อเวลา: 2026-12-12 08:56:40"),
				Device.markers());

		Thread poller = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().startsWith("Timer") && !before.contains(thread)).findFirst().get();
		// Destroying the activity has to end the polling thread within the join's 5 seconds.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(Device.main);
		poller.join(5000);
		assertFalse("polling stops with the screen", poller.isAlive());
	}

	@Test
	public void getTimeSumsTheHopsBetweenTwoStopsOfTheLine() throws Exception {
		// Stops 1 to 4 are in order, and only hops 1→2 (60) and 3→4 (120) have a time.
		MeenShareMemory.line_pass = new JSONArray("[{stop_id:1},{stop_id:2},{stop_id:3},{stop_id:4}]");
		MeenShareMemory.line_time = new JSONArray("[{start:1,stop:2,time:60},{start:3,stop:4,time:120}]");
		Method getTime = TabMap.class.getDeclaredMethod("getTime", int.class, int.class);
		getTime.setAccessible(true);
		// getTime reads only MeenShareMemory, so the activity is built but never created.
		TabMap map = Robolectric.buildActivity(TabMap.class).get();
		// From 1 to 4: 60 + 120 = 180, and hop 2→3 adds nothing.
		assertEquals("hops summed, the one without a time skipped", 180, getTime.invoke(map, 1, 4));
		assertEquals("same stop", 0, getTime.invoke(map, 3, 3));
		// The test expects -2 when the bus's stop comes after the target stop and -1 when the
		// bus's stop is not on the line.
		assertEquals("bus past the stop", -2, getTime.invoke(map, 4, 1));
		assertEquals("unknown stop", -1, getTime.invoke(map, 9, 1));
	}

	@Test
	public void chosenRouteIsDrawnOnTheMap() throws Exception {
		Device.showTabs(Device.SIAM);
		TabDirection direction = Screen.searchRoute("สยาม", "ลาดพร้าว");
		Device.until(() -> direction.findViewById(R.id.ll1) != null && direction.findViewById(R.id.ll1).isShown());
		((ViewGroup) direction.findViewById(R.id.ll1)).getChildAt(0).performClick();
		Screen.press(Screen.alert("สายที่ต้องขึ้น: 29 ต่อด้วย 8\nระยะเวลาการเดินทาง: 19\nเปลี่ยนสายที่: อนุสาวรีย์ชัยสมรภูมิ"),
				AlertDialog.BUTTON_POSITIVE);
		// Four markers are expected: the user's place, origin, destination and the one change
		// stop.
		Device.until(() -> Device.tab() instanceof TabMap && Device.markers().size() == 4);
		assertEquals(Arrays.asList("คุณอยู่ที่นี่ / สยาม", "ต้นทาง / สยาม", "ปลายทาง / ลาดพร้าว",
				"เปลี่ยนสายที่ อนุสาวรีย์ชัยสมรภูมิ / ป้ายที่ท่านต้องลงเพื่อเปลี่ยนไปยังสายถัดไป"), Device.markers());

		MapView map = Device.map();
		TabMap.RouteOverlay route = null;
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof TabMap.RouteOverlay) {
				route = (TabMap.RouteOverlay) overlay;
			}
		}
		// The route's points must be the seven stops named in the message.
		assertEquals("สยาม, ราชเทวี, อนุสาวรีย์ชัยฯ, สนามเป้า, สะพานควาย, จตุจักร, ลาดพร้าว", 7, route.routeList.size());
		map.getController().setCenter(route.routeList.get(0));
		map.getController().setZoom(14);
		Bitmap picture = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(picture));
		Point from = map.getProjection().toPixels(route.routeList.get(0), null);
		Point to = map.getProjection().toPixels(route.routeList.get(1), null);
		// The pixel halfway between the first two route points must be red, which shows a segment
		// drawn between them.
		assertEquals(Color.RED, picture.getPixel((from.x + to.x) / 2, (from.y + to.y) / 2));
	}

	@Test
	public void routeThatCannotBeFetchedShowsTheErrorDialog() throws Exception {
		Device.showTabs(Device.SIAM);
		Main.tabHost.setCurrentTab(1);
		// A route with only a type and no other fields makes the route fetch fail. The action code
		// is set while tab 1 shows, so switching to tab 0 acts on it.
		MeenShareMemory.currentRoute = new JSONObject("{\"type\":2}");
		MeenShareMemory.action_code = MeenShareMemory.STATUS_UPDATE_ROUTE;
		Main.tabHost.setCurrentTab(0);
		Screen.press(Screen.alert("พบข้อผิดพลาดในการดึงข้อมูล"), AlertDialog.BUTTON_POSITIVE);

		// A well-formed answer with an empty path_list must show the same error.
		Screen.answer("{code: 200, raw_cmd: '', type: 1, path_list: []}");
		Main.tabHost.setCurrentTab(1);
		MeenShareMemory.action_code = MeenShareMemory.STATUS_UPDATE_ROUTE;
		Main.tabHost.setCurrentTab(0);
		Screen.alert("พบข้อผิดพลาดในการดึงข้อมูล");
	}
}
