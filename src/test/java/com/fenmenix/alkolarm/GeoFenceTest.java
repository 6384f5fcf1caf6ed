/*
 * Drives the geofence tab and GeoFenceActivity against the test server. start registers and signs
 * in; open builds the add or edit screen from the intent the tab recorded; finish hands that
 * screen's result code back to main, and the tab then reloads. open and finish must be called in
 * pairs, because open only peeks at the started intent and finish removes it. Each fence is
 * checked both in the tab's list and on its map, by tapping the map and reading the info window.
 */
package com.fenmenix.alkolarm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmenix.alkolarm.activity.sub.GeoFenceActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Geofences: the list, adding one, editing or deleting one. */
@RunWith(RobolectricTestRunner.class)
public class GeoFenceTest extends AppRun {
    private MainActivity main;

    /**
     * The device tab uses the same ids lstResult and btnAdd, so lookups here are scoped to the
     * tab3 fragment's view instead of the whole activity.
     */
    private View tab3() {
        return main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
    }

    private ListView fences() {
        return (ListView) tab3().findViewById(R.id.lstResult);
    }

    private void start() throws Exception {
        register("anna@example.com", "hemligt", "111", "222");
        main = signIn("anna@example.com", "hemligt");
        click(main.getWindow().getDecorView(), R.id.tab_3);
    }

    /**
     * A negative row opens an empty add screen through btnAdd, and any other row edits that row;
     * add mode hides btnDelete and edit mode shows it, so waiting for that visibility shows the
     * screen is ready in the expected mode.
     */
    private GeoFenceActivity open(int row) throws Exception {
        if (row < 0) {
            click(tab3(), R.id.btnAdd);
        } else {
            fences().getChildAt(row).findViewById(R.id.btnEdit).performClick();
        }
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        GeoFenceActivity screen = Robolectric.buildActivity(GeoFenceActivity.class, started).setup().get();
        int shown = row < 0 ? View.GONE : View.VISIBLE;
        await(() -> screen.findViewById(R.id.btnDelete).getVisibility() == shown);
        return screen;
    }

    private void finish(GeoFenceActivity screen) throws Exception {
        await(screen::isFinishing);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The result data is passed as null, since only the result code is handed back.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void addPolygonFenceChecksEachStepThenListsAndShowsIt() throws Exception {
        // Denying location first shows that the add screen and the tab's map both work without
        // that permission.
        denyLocation();
        start();
        GeoFenceActivity add = open(-1);
        // The save checks come in order: name, description, at least one device switched on, then
        // a drawn polygon.
        click(add.getWindow().getDecorView(), R.id.btnSave);
        assertEquals("Please enter Namn", ShadowToast.getTextOfLatestToast());
        edit(add, R.id.ivEditGeoFanceName, "Gården");
        click(add.getWindow().getDecorView(), R.id.btnSave);
        assertEquals("Please enter Beskrivning", ShadowToast.getTextOfLatestToast());
        edit(add, R.id.ivEditDescription, "Hemma");
        click(add.getWindow().getDecorView(), R.id.btnSave);
        assertEquals("Please select device", ShadowToast.getTextOfLatestToast());
        ((SwitchButton) add.findViewById(R.id.swiAlarm)).setChecked(true);
        click(add.getWindow().getDecorView(), R.id.btnSave);
        assertEquals("Please draw Polygon Geo-Fence", ShadowToast.getTextOfLatestToast());
        MapView mapView = (MapView) add.findViewById(R.id.mapViewAddGeoFance);
        // The second round switches to circle and back to polygon before three more taps, and must
        // still leave exactly one polygon on the map.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                click(add.getWindow().getDecorView(), R.id.btnMTabCircle);
                click(add.getWindow().getDecorView(), R.id.btnMTabPolygon);
            }
            tap(mapView, new LatLng(59.30, 18.00));
            tap(mapView, new LatLng(59.30, 18.02));
            tap(mapView, new LatLng(59.32, 18.01));
            assertEquals(1, mapView.getMap().getPolygons().size());
        }
        click(add.getWindow().getDecorView(), R.id.btnSave);
        finish(add);

        await(() -> fences().getAdapter().getCount() == 1);
        assertEquals("Gården", ((TextView) fences().getChildAt(0).findViewById(R.id.lblTitle)).getText().toString());
        MapView tabMap = (MapView) tab3().findViewById(R.id.mapView);
        GoogleMap map = tabMap.getMap();
        // The saved fence keeps its three vertices; a tap inside the triangle must then open an
        // info window naming it.
        assertEquals(3, map.getPolygons().get(0).getPoints().size());
        tap(tabMap, new LatLng(59.305, 18.01));
        assertEquals("Gården", ((TextView) map.getInfoWindow().findViewById(R.id.lblDeviceName)).getText().toString());
    }

    @Test
    public void editKeepsTheStoredCircleAndDeleteRemovesAFence() throws Exception {
        start();
        // The fences are posted directly as the signed-in user, using the CIRCLE and POLYGON area
        // strings; the second one lists two devices.
        post("/addGeoFence", "{\"name\":\"Ring\",\"description\":\"Runt\",\"area\":\"CIRCLE (59.31 18.05, 500)\",\"devices\":[[\"2\"]]}");
        post("/addGeoFence", "{\"name\":\"Hörn\",\"description\":\"Tre\",\"area\":\"POLYGON((59.3 18.0, 59.3 18.02, 59.32 18.01))\",\"devices\":[[\"2\"],[\"3\"]]}");
        // onActivityResult with RESULT_OK makes the tab reload, so it picks up the fences posted
        // outside the app.
        main.getSupportFragmentManager().findFragmentByTag("tab3").onActivityResult(0, Activity.RESULT_OK, null);
        await(() -> fences().getAdapter().getCount() == 2);
        MapView tabMap = (MapView) tab3().findViewById(R.id.mapView);
        // Tapping the circle's center must open the info window for "Ring".
        tap(tabMap, new LatLng(59.31, 18.05));
        assertEquals("Ring", ((TextView) tabMap.getMap().getInfoWindow().findViewById(R.id.lblDeviceName)).getText().toString());

        GeoFenceActivity edit = open(0);
        edit(edit, R.id.ivEditGeoFanceName, "Cirkeln");
        // For a stored circle the radius bar is shown; progress 30 is expected to save a radius of
        // 600 m, while the center stays at 59.31, 18.05.
        SeekBar radius = (SeekBar) edit.findViewById(R.id.SeekBarHorizontal);
        assertEquals(View.VISIBLE, radius.getVisibility());
        radius.setProgress(30);
        click(edit.getWindow().getDecorView(), R.id.btnSave);
        finish(edit);
        await(() -> "Cirkeln".equals(((TextView) fences().getChildAt(0).findViewById(R.id.lblTitle)).getText().toString()));
        assertEquals(59.31, tabMap.getMap().getCircles().get(0).getCenter().latitude, 1e-9);
        assertEquals(18.05, tabMap.getMap().getCircles().get(0).getCenter().longitude, 1e-9);
        assertEquals(600, tabMap.getMap().getCircles().get(0).getRadius(), 0);

        // Row 1 is "Hörn"; its alarm switch is expected to be on, since it was posted with
        // devices.
        GeoFenceActivity delete = open(1);
        assertTrue(((SwitchButton) delete.findViewById(R.id.swiAlarm)).isChecked());
        click(delete.getWindow().getDecorView(), R.id.btnDelete);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        finish(delete);
        await(() -> fences().getAdapter().getCount() == 1);
    }
}
