/*
 * Checks the route tab: its two fields suggest stops, a search fills ll1 with one row per route, a
 * row opens a detail dialog, and unknown stops, no route and a failed request each show their
 * dialog. Most tests go through the stub server via Device.showTabs.
 * resultRowsFollowEachGroupsType instead feeds JSON straight to initResult, with no server.
 */
package th.in.meen.bustracking;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabDirectionTest {

	/** Each listed route as "title | time | lines". */
	private static List<String> rows(TabDirection direction) {
		// Each row's subject, time and lines views are joined with " | ", so one string compares a
		// whole row.
		List<String> rows = new ArrayList<String>();
		ViewGroup list = (ViewGroup) direction.findViewById(R.id.ll1);
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvSubject)).getText() + " | "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.tvTime)).getText() + " | "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.tvLine)).getText());
		}
		return rows;
	}

	private static Object suggestion(AutoCompleteTextView field) {
		// This gives null both when no adapter is set yet and when the adapter is empty, so the
		// waits below can poll before the stop list has loaded.
		return field.getAdapter() == null || field.getAdapter().getCount() == 0 ? null : field.getAdapter().getItem(0);
	}

	@Test
	public void fieldsSuggestStopsAndSearchListsTheRoutes() throws Exception {
		Device.showTabs(Device.SIAM);
		Main.tabHost.setCurrentTab(2);
		AutoCompleteTextView from = (AutoCompleteTextView) Device.tab().findViewById(R.id.autoCompleteTextView1);
		AutoCompleteTextView to = (AutoCompleteTextView) Device.tab().findViewById(R.id.autoCompleteTextView2);
		// The origin field starts with the place found by positioning.
		assertEquals("สยาม", from.getText().toString());
		// This wait passes only once the stops have loaded into the destination field's adapter.
		Device.until(() -> "สยาม".equals(suggestion(to)));
		to.setText("ลาด");
		// Typing into the destination alone must change the first suggestion of both fields.
		Device.until(() -> "ลาดพร้าว".equals(suggestion(to)) && "ลาดพร้าว".equals(suggestion(from)));

		TabDirection direction = Screen.searchRoute("สยาม", "ลาดพร้าว");
		Device.until(() -> direction.findViewById(R.id.ll1) != null);
		// The expected order is three rows for the fastest group, then one single-line route,
		// three two-line routes and three three-line routes. The fastest rows repeat the two-line
		// ones, 19 minutes each.
		assertEquals(Arrays.asList(
				"เส้นทางที่ไวที่สุด | ระยะเวลาการเดินทาง: 19 นาที | สายที่ต้องขึ้น: 29 ต่อด้วย 8",
				"เส้นทางที่ไวที่สุด | ระยะเวลาการเดินทาง: 19 นาที | สายที่ต้องขึ้น: 14 ต่อด้วย 8",
				"เส้นทางที่ไวที่สุด | ระยะเวลาการเดินทาง: 19 นาที | สายที่ต้องขึ้น: 29 ต่อด้วย 14",
				"แบบต่อเดียว | ระยะเวลาการเดินทาง: 35 นาที | สายที่ต้องขึ้น: 14",
				"แบบสองต่อ | ระยะเวลาการเดินทาง: 19 นาที | สายที่ต้องขึ้น: 29 ต่อด้วย 8",
				"แบบสองต่อ | ระยะเวลาการเดินทาง: 19 นาที | สายที่ต้องขึ้น: 14 ต่อด้วย 8",
				"แบบสองต่อ | ระยะเวลาการเดินทาง: 19 นาที | สายที่ต้องขึ้น: 29 ต่อด้วย 14",
				"แบบสามต่อ | ระยะเวลาการเดินทาง: 20 นาที | สายที่ต้องขึ้น: 29 ต่อด้วย 54 และต่อด้วย 8",
				"แบบสามต่อ | ระยะเวลาการเดินทาง: 20 นาที | สายที่ต้องขึ้น: 29 ต่อด้วย 8 และต่อด้วย 14",
				"แบบสามต่อ | ระยะเวลาการเดินทาง: 20 นาที | สายที่ต้องขึ้น: 29 ต่อด้วย 14 และต่อด้วย 8"), rows(direction));
	}

	@Test
	public void resultRowsFollowEachGroupsType() throws Exception {
		// create alone is enough here: initResult gets its JSON directly, with no tabs and no
		// server.
		TabDirection direction = Robolectric.buildActivity(TabDirection.class).create().get();
		// The test expects "best" with dist 'false' to show 0 minutes, type2 with dist 600 to show
		// 10 minutes, and type1 with dist 999999 to give no row at all.
		direction.initResult(new JSONObject("{"
				+ "best: {type: 3, dist: 'false', line_list: [{L1: '1', L2: '2', L3: '3', line_change1_str: 'ก', line_change2_str: 'ข'}]},"
				+ "type1: {type: 1, dist: 999999, line_list: ['7']},"
				+ "type2: {type: 2, dist: 600, line_list: [{L1: '4', L2: '5', line_change_str: 'ค'}]}}"));
		assertEquals(Arrays.asList(
				"เส้นทางที่ไวที่สุด | ระยะเวลาการเดินทาง: 0 นาที | สายที่ต้องขึ้น: 1 ต่อด้วย 2 และต่อด้วย 3",
				"แบบสองต่อ | ระยะเวลาการเดินทาง: 10 นาที | สายที่ต้องขึ้น: 4 ต่อด้วย 5"), rows(direction));
		((ViewGroup) direction.findViewById(R.id.ll1)).getChildAt(0).performClick();
		// The row's dialog lists the three lines, the time, and the two change stops joined.
		Screen.alert("สายที่ต้องขึ้น: 1 ต่อด้วย 2 และต่อด้วย 3\nระยะเวลาการเดินทาง: 0\nเปลี่ยนสายที่: ก และ ข");
	}

	@Test
	public void stopsNotFoundNoRouteAndFailureShowTheirDialogs() throws Exception {
		Device.showTabs(Device.SIAM);
		// Each search expects its own dialog: an unknown origin, then an unknown destination, then
		// a reversed pair with no route, then a stopped server.
		Screen.searchRoute("ไม่มีป้ายนี้", "ลาดพร้าว");
		Screen.press(Screen.alert("ไม่พบป้ายต้นทางที่ท่านค้นหา"), AlertDialog.BUTTON_POSITIVE);
		Screen.searchRoute("สยาม", "ไม่มีป้ายนี้");
		Screen.press(Screen.alert("ไม่พบป้ายปลายทางที่ท่านค้นหา"), AlertDialog.BUTTON_POSITIVE);
		Screen.searchRoute("ลาดพร้าว", "สยาม");
		Screen.press(Screen.alert("ไม่พบเส้นทางที่ท่านค้นหา"), AlertDialog.BUTTON_POSITIVE);
		Device.server.stop();
		Screen.searchRoute("สยาม", "ลาดพร้าว");
		Screen.alert("เกิดข้อผิดพลาดในการค้นหา");
	}
}
