/*
 * Signs in with three devices of which only 111 and 222 have a position: 111 reported now and 222
 * an hour earlier. The tests then check the main screen against them. They switch the five tabs,
 * read the markers and info window of tab 1's map, and open the device-list and map-type dialogs.
 * They also follow an info-window tap to the device screen. start sets main, mapView and map,
 * which the helpers and tests then read.
 */
package com.fenmenix.alkolarm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.alkolarm.activity.sub.DeviceInfoActivity;
import com.fenmenix.alkolarm.library.HorizontalListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen, the live map and device info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppRun {
    private MainActivity main;
    private MapView mapView;
    private GoogleMap map;

    private void start() throws Exception {
        register("anna@example.com", "hemligt", "111", "222", "333");
        long now = System.currentTimeMillis() / 1000;
        report("111", 59.33, 18.06, now);
        report("222", 59.3325, 18.0625, now - 3600);
        main = signIn("anna@example.com", "hemligt");
        mapView = (MapView) main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.mapView);
        map = mapView.getMap();
    }

    private String infoWindowName() {
        return ((TextView) map.getInfoWindow().findViewById(R.id.lblDeviceName)).getText().toString();
    }

    /**
     * Compares icons by their middle pixel only. Integer division means a 48 x 48 bitmap is read
     * at (24, 24) and a 47 x 47 one at (23, 23).
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void mainScreenSwitchesTabsAndSharesOneDeviceList() throws Exception {
        start();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").isVisible());
        for (int i = 1; i <= 5; i++) {
            // getIdentifier resolves tab_1 to tab_5 by name. The inner loop expects only the
            // clicked tab's fragment to be visible.
            click(main.getWindow().getDecorView(), main.getResources().getIdentifier("tab_" + i, "id", main.getPackageName()));
            for (int j = 1; j <= 5; j++) {
                assertEquals(i == j, main.getSupportFragmentManager().findFragmentByTag("tab" + j).isVisible());
            }
        }
        // All three devices count, including 333, which has no position, so both tab lists show
        // the same three entries.
        assertEquals(3, main.arrResult.size());
        View tab2 = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        View tab4 = main.getSupportFragmentManager().findFragmentByTag("tab4").getView();
        assertEquals(3, ((ListView) tab2.findViewById(R.id.lstResult)).getAdapter().getCount());
        assertEquals(3, ((HorizontalListView) tab4.findViewById(R.id.lstUser)).getAdapter().getCount());
    }

    @Test
    public void liveMapMarksPositionedDevicesAndOpensTheirInfo() throws Exception {
        denyLocation();
        start();
        List<Marker> markers = map.getMarkers();
        // There are two markers because 333 has no report. The first marker is expected with the
        // online icon and the second with the offline one.
        assertEquals(2, markers.size());
        Bitmap online = BitmapFactory.decodeResource(main.getResources(), R.drawable.device_marker_default_online);
        Bitmap offline = BitmapFactory.decodeResource(main.getResources(), R.drawable.device_marker_default_offline);
        assertEquals(centre(online), centre(markers.get(0).getIcon().getBitmap()));
        assertEquals(centre(offline), centre(markers.get(1).getIcon().getBitmap()));
        // The info window is already open for 111 before any tap.
        assertEquals("111", infoWindowName());

        tap(mapView, new LatLng(59.3325, 18.0625));
        assertEquals("222", infoWindowName());

        click(mapView.getRootView(), R.id.llDeviceList);
        ListView devices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_device);
        assertEquals(3, devices.getAdapter().getCount());
        // Position 0 of the dialog's list is device 111, whose info window then opens.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertEquals("111", infoWindowName());

        click(mapView.getRootView(), R.id.tab1MapType);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second entry of the map-type list, position 1, is expected to select the hybrid
        // type.
        types.getListView().performItemClick(types.getListView().getChildAt(1), 1, 1);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        // an icon with no marker drawable takes the default one of its status
        post("/updateDevice", "{\"DeviceID\":" + main.arrResult.get(0).iDeviceID + ",\"IMEI\":\"111\",\"Name\":\"111\","
                + "\"Description\":\"\",\"DevicePhonenumber\":\"\",\"DeviceSpeedLimit\":\"\",\"icon\":\"okand\"}");
        // The test calls tab 2's onResume directly and then polls until device 0's category reads
        // okand.
        main.getSupportFragmentManager().findFragmentByTag("tab2").onResume();
        await(() -> "okand".equals(main.arrResult.get(0).strCategory));
        assertEquals(2, map.getMarkers().size());
        assertEquals(centre(online), centre(map.getMarkers().get(0).getIcon().getBitmap()));
    }

    @Test
    public void infoWindowTapShowsTheDevice() throws Exception {
        start();
        tap(mapView, new LatLng(59.3325, 18.0625));
        // Clicking the info window goes to the map's info-window listener, which leads here to
        // DeviceInfoActivity for the tapped device 222.
        map.getInfoWindow().performClick();
        DeviceInfoActivity info = next(main, DeviceInfoActivity.class);
        assertEquals("222", ((TextView) info.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("offline", ((TextView) info.findViewById(R.id.txtStatus)).getText().toString());
        click(info.getWindow().getDecorView(), R.id.ivBack);
        assertTrue(info.isFinishing());
        assertFalse(main.isFinishing());
    }
}
