/*
 * Drives the place types tab: toggling a type's display button loads nearby places and, once
 * STATUS_UPDATE_POI is set, the map tab shows them as markers. Toggling again removes them. The
 * tests also cover places kept from an earlier load, a type with no results, and a missing current
 * place.
 */
package th.in.meen.bustracking;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabPOITest {

	/**
	 * Goes to tab 3 and presses the display button of the row at index type in ll_poi_type.
	 */
	private static void toggle(int type) {
		Main.tabHost.setCurrentTab(3);
		((ViewGroup) Device.tab().findViewById(R.id.ll_poi_type)).getChildAt(type).findViewById(R.id.btnDisplay).performClick();
	}

	@Test
	public void toggledTypeShowsItsNearbyPlacesAsStarsUntilToggledOff() throws Exception {
		Device.showTabs(Device.SIAM);
		toggle(0);
		Device.until(() -> MeenShareMemory.action_code == MeenShareMemory.STATUS_UPDATE_POI);
		// The markers are read on the map tab, after the load has set STATUS_UPDATE_POI.
		Main.tabHost.setCurrentTab(0);
		assertEquals(Arrays.asList("คุณอยู่ที่นี่ / สยาม", "จุดที่น่าสนใจ - ATM / ATM ธนาคารกรุงเทพ สยามสแควร์",
				"จุดที่น่าสนใจ - ATM / ATM ธนาคารกสิกรไทย สยามพารากอน"), Device.markers());
		toggle(0);
		Main.tabHost.setCurrentTab(0);
		assertEquals(Collections.singletonList("คุณอยู่ที่นี่ / สยาม"), Device.markers());
	}

	@Test
	public void storedPlacesNoResultsAndNoPlaceEachHaveTheirOutcome() throws Exception {
		Device.showTabs(Device.SIAM);
		toggle(10);
		Device.until(() -> MeenShareMemory.action_code == MeenShareMemory.STATUS_UPDATE_POI);
		// Resetting the code first means the wait below can only pass on a new signal.
		MeenShareMemory.action_code = MeenShareMemory.STATUS_NONE;
		Device.server.stop();
		((TabPOI) Device.tab()).loadPOI("restaurant", 10);
		Device.until(() -> MeenShareMemory.action_code == MeenShareMemory.STATUS_UPDATE_POI);

		Device.serve();
		// On a fresh server, type 5 has no results.
		toggle(5);
		Screen.press(Screen.alert("ไม่พบผลลัพธ์ในประเภทที่ค้นหา"), AlertDialog.BUTTON_POSITIVE);
		// Without a current place, toggling a type shows the fetch error instead.
		MeenShareMemory.currentGP = null;
		toggle(1);
		Screen.alert("เกิดข้อผิดพลาดในการดึกข้อมูล");
	}
}
