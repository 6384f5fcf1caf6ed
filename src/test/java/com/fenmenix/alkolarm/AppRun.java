package com.fenmenix.alkolarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import tracking.TrackingServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the tracking server stand-in, started in-process on a
 * free port, with location granted as install would.
 * The screen is tall enough to lay out every row of the longest screens.
 */
@Config(qualifiers = "w400dp-h2000dp")
public abstract class AppRun {
    protected TrackingServer server;

    @Before
    public void startServer() throws Exception {
        server = new TrackingServer("127.0.0.1", 0);
        server.start();
        System.setProperty("api.endpoint", server.endpoint());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, as Retrofit answers there. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Takes the location permissions back, as a user may; the map screens work on without them. */
    protected static void denyLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets pending requests answer. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void awaitToast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String call(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.endpoint() + pathAndQuery).openConnection();
        return c.getResponseCode() + "";
    }

    /** Registers an account with these IMEIs as its devices. */
    protected void register(String email, String password, String... imeis) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.endpoint() + "/register").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        StringBuilder list = new StringBuilder();
        for (String imei : imeis) list.append(list.length() == 0 ? "" : ",").append('"').append(imei).append('"');
        c.getOutputStream().write(("{\"Name\":\"Test\",\"Password\":\"" + password + "\",\"Email\":\"" + email
                + "\",\"IMEI\":[" + list + "]}").getBytes("UTF-8"));
        if (c.getResponseCode() != 200) fail("register " + c.getResponseCode());
    }

    /** A JSON request as the signed-in user. */
    protected void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.endpoint() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", SweTruckApplication.getInstance().userinfo.getAuthToken());
        c.getOutputStream().write(json.getBytes("UTF-8"));
        if (c.getResponseCode() != 200) fail(path + " " + c.getResponseCode());
    }

    /** A tracker's report of a position now. */
    protected void report(String imei, double lat, double lon, long unixSeconds) throws Exception {
        String code = call("/report?id=" + imei + "&lat=" + lat + "&lon=" + lon + "&timestamp=" + unixSeconds + "&speed=42&batt=80");
        if (!code.equals("200")) fail("report " + code);
    }

    /** Signs in through the app's own sign-in screen and returns the main screen. */
    protected MainActivity signIn(String email, String password) throws Exception {
        ActivityController<com.fenmenix.alkolarm.activity.LoginActivity> login =
                Robolectric.buildActivity(com.fenmenix.alkolarm.activity.LoginActivity.class).setup();
        Activity activity = login.get();
        ((TextView) activity.findViewById(R.id.txtUsername)).setText(email);
        ((TextView) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }

    /** Starts the activity that the given one started, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) fail("not started: " + type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills a field through its edit button's prompt dialog. */
    protected static void edit(Activity screen, int button, String value) {
        click(screen.getWindow().getDecorView(), button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtInput)).setText(value);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the map at a position, as a finger would. */
    protected static void tap(MapView mapView, LatLng at) {
        Point p = mapView.getMap().getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    /** Presses a dialog button; the dialog runs its listener from the main looper. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view and lets the main looper lay out what follows. */
    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
