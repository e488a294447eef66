/*
 * Drives the bus line search tab: a line's name and stops, a line whose stop list is empty, an
 * unknown line and a failed request. The first and last cases use the stub server, and the empty
 * list uses Screen.answer.
 */
package th.in.meen.bustracking;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabBusQueryTest {

	/**
	 * Switches to tab 1, types the line number and presses search. It returns the tab so the
	 * caller can wait on its views.
	 */
	private static TabBusQuery ask(String line) {
		Main.tabHost.setCurrentTab(1);
		TabBusQuery query = (TabBusQuery) Device.tab();
		((EditText) query.findViewById(R.id.editText1)).setText(line);
		query.findViewById(R.id.button1).performClick();
		return query;
	}

	@Test
	public void lineGivesItsNameAndStopsAndBackReturnsToTheSearch() throws Exception {
		Device.showTabs(Device.SIAM);
		TabBusQuery query = ask("8");
		// The name view exists only once the answer has arrived and the result layout has been
		// shown.
		Device.until(() -> query.findViewById(R.id.tvLineName) != null);
		assertEquals("8: อนุสาวรีย์ชัยสมรภูมิ - ลาดพร้าว", Screen.text(R.id.tvLineName));
		assertEquals("รายการที่ผ่าน : อนุสาวรีย์ชัยสมรภูมิ, สนามเป้า, สะพานควาย, จตุจักร, ลาดพร้าว", Screen.text(R.id.tvPass));
		query.findViewById(R.id.back_btn).performClick();
		// Back returns to the search with the field cleared.
		assertEquals("", Screen.text(R.id.editText1));

		// Screen.answer replaces Main.api with a server that gives every request this body, here a
		// line with an empty stop list.
		Screen.answer("{code: 200, result: {line: 5, name: 'ก - ข'}, list: [], time: []}");
		ask("5");
		Device.until(() -> query.findViewById(R.id.tvLineName) != null);
		// With no stops the label keeps only its prefix.
		assertEquals("รายการที่ผ่าน :", Screen.text(R.id.tvPass));
		query.findViewById(R.id.back_btn).performClick();
		assertEquals("", Screen.text(R.id.editText1));
	}

	@Test
	public void unknownLineAndFailedRequestShowTheirDialogs() throws Exception {
		Device.showTabs(Device.SIAM);
		ask("99");
		Screen.press(Screen.alert("ไม่พบข้อมูลของสายดังกล่าว"), AlertDialog.BUTTON_POSITIVE);
		// The unknown-line dialog is dismissed before the server stops, so the next search meets a
		// failed request instead.
		Device.server.stop();
		ask("8");
		Screen.alert("พบข้อผิดพลาดในการดึงข้อมูล");
	}
}
