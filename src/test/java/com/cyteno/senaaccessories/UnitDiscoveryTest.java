package com.cyteno.senaaccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Jobs 2 and 3: finding units on the phone's Wi-Fi and opening one. */
public class UnitDiscoveryTest extends UnitTestSupport {

    @Test
    public void noUnitShowsTheFirstPageAndRescanFindsAndReadsTheUnit() throws Exception {
        startUnits("unit name=Garage address=127.0.0.2 version=2.1 headset=3110 hs_version=2.0 language=de autoupdate=0");
        // An offline unit answers neither discovery nor commands, so the app finds nothing and
        // settles on its first page (modeWDS 0).
        units.setOnline("Garage", false);
        acceptTermsBefore();
        startApp();
        runUntil("the first page", this::onFirstPage);

        units.setOnline("Garage", true);
        activity.btWDSAPModeFirstRescan.performClick();
        runUntil("the unit's dashboard", this::onDashboard);
        assertEquals("127.0.0.2", activity.data.wdsWifiModes.get(0).ipAddress); // the discovery reply
        assertEquals("2.1", text(activity.tvWDSWifiModeDashboardWDSCurrentVersion)); // 106
        assertEquals("30K", text(activity.tvWDSWifiModeDashboardProduct)); // 107
        // The config sets autoupdate=0, so the unit reports auto update as off.
        assertFalse(activity.data.wdsAutoUpdate); // 108
        assertEquals("Garage", activity.data.wdsSSID); // 124
        assertEquals("German", text(activity.tvWDSWifiModeDashboardProductWDSLanguage)); // 109
    }

    @Test
    public void multiSupportListsEveryUnitAndPickingOneReadsIt() throws Exception {
        startUnits("unit name=Garage address=127.0.0.2 headset=3110\n"
                + "unit name=Workshop address=127.0.0.3 type=1 version=1.4 headset=3132");
        acceptTermsBefore();
        // commit writes the preference at once, before startApp, so the activity sees it when it
        // launches.
        preferences().edit().putBoolean("KeyWDSMultiSupport", true).commit();
        startApp();
        runUntil("the list of units", () -> settled(10, activity.llWDSWifiModeDashboardWifiModes));

        ListView list = activity.lvWDSWifiModeDashboardWifiModes;
        ListAdapter rows = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Builds each row through the adapter with no view to reuse, and reads the name field from
        // each.
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((TextView) rows.getView(i, null, list).findViewById(R.id.tv_row_wds_wifi_modes_name)).getText().toString());
        }
        List<String> sorted = new ArrayList<>(names);
        // Only the set of names is asserted, not the list order; sort(null) uses the strings'
        // natural order.
        sorted.sort(null);
        assertEquals(Arrays.asList("Garage", "Workshop"), sorted);

        int workshop = names.indexOf("Workshop");
        // The row is located by name, so the pick works whatever the order; the position is also
        // passed as the id.
        list.performItemClick(rows.getView(workshop, null, list), workshop, workshop);
        runUntil("Workshop's dashboard", this::onDashboard);
        // The unit is type=1 in the config, and the test expects it to show as WC.
        assertEquals("WC", text(activity.tvWDSWifiModeDashboardWDS));
        assertEquals("1.4", text(activity.tvWDSWifiModeDashboardWDSCurrentVersion));
        assertEquals("50S", text(activity.tvWDSWifiModeDashboardProduct));
    }
}
