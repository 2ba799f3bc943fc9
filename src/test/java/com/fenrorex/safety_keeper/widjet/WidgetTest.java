package com.fenrorex.safety_keeper.widjet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrorex.safety_keeper.R;
import com.fenrorex.safety_keeper.view.ComplainReportActivity;
import com.fenrorex.safety_keeper.view.StationSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import widget.StationWidgetProvider;

/** The home-screen widgets: the complaint widget's click, the station widget's pick. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void complaintWidgetOpensTheEmergencyComplaint() throws Exception {
        AppHost host = AppHost.firstRunKorean();
        Application app = RuntimeEnvironment.getApplication();
        // the device's Bluetooth and location on, as the complaint's gates ask
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(FastComplainWidjet.class, R.layout.widget_fast_complain);
        widgets.getViewFor(id).findViewById(R.id.layout_complain).performClick();
        host.settle();
        // the first time the report asks for Bluetooth and location; granted, the widget is tapped again
        assertTrue(host.grantPermissions());
        widgets.getViewFor(id).findViewById(R.id.layout_complain).performClick();
        host.settle();

        assertEquals(ComplainReportActivity.class, host.top().getClass());
        assertEquals("성추행/긴급상황/응급환자", host.top().getIntent().getStringExtra("state"));
    }

    @Test
    public void stationWidgetShowsTheStationPickedInTheSearch() throws Exception {
        // the app ran once and was closed: the widget is tapped from the home screen
        AppHost host = AppHost.firstRunKorean();
        host.quit();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StationWidgetProvider.class, android.R.layout.simple_list_item_1);
        widgets.getViewFor(id).findViewById(android.R.id.text1).performClick();
        host.settle();
        assertEquals(StationSearchActivity.class, host.top().getClass());

        ((EditText) host.top().findViewById(R.id.searchInput)).setText("시청");
        host.settle();
        ListView results = host.top().findViewById(R.id.stationList);
        assertEquals(1, results.getAdapter().getCount());
        results.getAdapter().getView(0, null, results).performClick();
        // 시청 has lines 1 and 2: the line is asked
        ListView lines = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        lines.performItemClick(lines.getChildAt(1), 1, 1);
        host.settle();

        View widget = widgets.getViewFor(id);
        assertEquals("시청", ((TextView) widget.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(1, app.getSharedPreferences(StationWidgetProvider.prefName, 0).getInt("lineIndex" + id, -1));
    }
}
