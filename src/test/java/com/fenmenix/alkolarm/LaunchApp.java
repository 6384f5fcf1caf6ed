/*
 * Order matters here. The server runs and api.endpoint is set before any activity exists, the
 * activity class comes from the package's own launch intent rather than a fixed name, and the
 * picture is taken only after the main looper has run its posted work.
 */
package com.fenmenix.alkolarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import tracking.TrackingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric, the app's host, creates the application from the manifest; this starts
 * the manifest's launcher activity against the tracking server stand-in, prints the activity on
 * screen and saves its window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        TrackingServer server = new TrackingServer("127.0.0.1", 0);
        server.start();
        System.setProperty("api.endpoint", server.endpoint());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // asSubclass throws ClassCastException if the launch intent names a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        View window = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException when the window has zero width or height,
        // so this needs the layout that setup() performed.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException if the target folder does not exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
