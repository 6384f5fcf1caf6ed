/*
 * Drives the history panel of tab 4 the way a user would. start reports three positions for device
 * 111 two days ago and signs in, and choose fills in the device, the dates and the times through
 * the real picker dialogs. The tests then press btnStart and check a toast, the route on the tab's
 * map, or the details activity it opens. start sets main, tab4 and day for the helpers, so it runs
 * first in each test.
 */
package com.fenmenix.alkolarm;

import android.view.View;
import android.widget.TextView;

import com.fenmenix.alkolarm.activity.sub.HistoryDetailsActivity;
import com.fenmenix.alkolarm.library.HorizontalListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Route history and its details. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppRun {
    private MainActivity main;
    private View tab4;
    private Calendar day;

    private void start() throws Exception {
        register("anna@example.com", "hemligt", "111", "222");
        day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.add(Calendar.DAY_OF_MONTH, -2);
        // set keeps the current milliseconds. Dividing by 1000 below drops them, so eight is the
        // whole second of 08:00:00 UTC two days back.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 8, 0, 0);
        long eight = day.getTimeInMillis() / 1000;
        // The three reports sit at eight, eight + 3600 and eight + 7200, that is 08:00, 09:00 and
        // 10:00 UTC. This is why the route later has three points and the middle one shows
        // 09:00:00.
        report("111", 59.30, 18.00, eight);
        report("111", 59.31, 18.01, eight + 3600);
        report("111", 59.32, 18.02, eight + 7200);
        main = signIn("anna@example.com", "hemligt");
        click(main.getWindow().getDecorView(), R.id.tab_4);
        tab4 = main.getSupportFragmentManager().findFragmentByTag("tab4").getView();
        click(tab4, R.id.btnHistory);
    }

    /** Picks a date in the picker that the given field opens, as a user would. */
    private void pickDate(int field, Calendar date) {
        click(tab4, field);
        // The dialog is added through a fragment transaction that runs later. Without executing
        // pending transactions first, findFragmentByTag would return null.
        main.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepiker");
        picker.onDayOfMonthSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Selecting the day only moves the picker, and the date is handed on when OK is clicked.
        // The second executePendingTransactions lets the dismissal finish before the next field
        // opens its own picker.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        main.getFragmentManager().executePendingTransactions();
    }

    private void pickMidnight(int field) {
        click(tab4, field);
        main.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) main.getFragmentManager().findFragmentByTag("Timepiker");
        // the day is an earlier one, so any time of it can be picked
        assertFalse(picker.isOutOfRange(new Timepoint(23, 59, 59)));
        RadialPickerLayout dial = (RadialPickerLayout) picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker);
        dial.setTime(new Timepoint(0, 0));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        main.getFragmentManager().executePendingTransactions();
    }

    private void choose(Calendar from, Calendar to) {
        HorizontalListView devices = (HorizontalListView) tab4.findViewById(R.id.lstUser);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        pickDate(R.id.viewStartDate, from);
        // Dates are picked before times because pickMidnight's range check expects the chosen day
        // to be already set.
        pickDate(R.id.viewEndDate, to);
        pickMidnight(R.id.viewStartTime);
        pickMidnight(R.id.viewEndTime);
    }

    @Test
    public void historyAsksForEachChoiceThenDrawsTheRouteAndOpensItsDetails() throws Exception {
        start();
        assertEquals(View.VISIBLE, tab4.findViewById(R.id.viewHistoryOption).getVisibility());
        click(tab4, R.id.btnStart);
        assertEquals(main.getString(R.string.s_msg_select_device), ShadowToast.getTextOfLatestToast());
        HorizontalListView devices = (HorizontalListView) tab4.findViewById(R.id.lstUser);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        click(tab4, R.id.btnStart);
        assertEquals(main.getString(R.string.s_msg_select_start_date), ShadowToast.getTextOfLatestToast());

        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        choose(day, next);
        assertEquals("00:00:00", ((TextView) tab4.findViewById(R.id.lblStartTime)).getText().toString());
        // MONTH is zero-based and nothing is padded, so a start day of 5 March is expected as the
        // year followed by -3-5.
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH), ((TextView) tab4.findViewById(R.id.lblStartDate)).getText().toString());
        click(tab4, R.id.btnStart);
        GoogleMap map = ((MapView) tab4.findViewById(R.id.mapView)).getMap();
        // The polyline appears only some time after the click, so the test polls for it before
        // reading its three points.
        await(() -> map.getPolylines().size() == 1);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getMarkers().size());
        next(main, HistoryDetailsActivity.class);
    }

    @Test
    public void aRangeWithoutPositionsHasNothingToShow() throws Exception {
        start();
        Calendar later = (Calendar) day.clone();
        later.add(Calendar.DAY_OF_MONTH, 1);
        // Start and end are both midnight of the day after the reports, a span that holds none of
        // the three positions.
        choose(later, later);
        click(tab4, R.id.btnStart);
        awaitToast("Nothing to show Historik");
    }

    @Test
    public void detailsShowTheRouteItsDotsAndEachPointsSpeed() throws Exception {
        start();
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        choose(day, next);
        click(tab4, R.id.btnStart);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // denyLocation is called after the details screen has been requested but before next
        // builds it, so the screen is created after the call.
        denyLocation();
        HistoryDetailsActivity details = next(main, HistoryDetailsActivity.class);
        GoogleMap map = ((MapView) details.findViewById(R.id.mapViewHistory)).getMap();
        assertEquals("Historik [111]", ((TextView) details.findViewById(R.id.lblTitle)).getText().toString());
        await(() -> map.getPolylines().size() == 1);
        assertEquals(2, map.getMarkers().size());
        click(details.getWindow().getDecorView(), R.id.btnHistory);
        await(() -> map.getMarkers().size() == 3);

        // (59.31, 18.01) is the 09:00 report, so the window opened here belongs to that point.
        tap((MapView) details.findViewById(R.id.mapViewHistory), new LatLng(59.31, 18.01));
        View info = map.getInfoWindow();
        assertEquals("[42.0 km/h]", ((TextView) info.findViewById(R.id.txtSpeed)).getText().toString());
        // %tF formats day as yyyy-MM-dd with zero padding, unlike the start-date label checked in
        // the first test.
        assertEquals("[" + String.format("%tF 09:00:00", day) + "]", ((TextView) info.findViewById(R.id.txtDate)).getText().toString());

        float zoom = map.getCameraPosition().zoom;
        click(details.getWindow().getDecorView(), R.id.btnCurrentLocation);
        assertEquals(new LatLng(0, 0), map.getCameraPosition().target);
        assertEquals(zoom, map.getCameraPosition().zoom, 0);
    }
}
