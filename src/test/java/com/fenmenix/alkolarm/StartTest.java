/*
 * Checks the manifest's launcher and both ways LoginActivity can go. With no stored token it shows
 * the sign-in form, and once a token is stored it goes straight on to MainActivity.
 */
package com.fenmenix.alkolarm;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenmenix.alkolarm.activity.LoginActivity;
import com.fenmenix.alkolarm.app.SweTruckApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    private LoginActivity launch() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = pm.getLaunchIntentForPackage("com.fenmenix.alkolarm");
        // Fails early if the manifest's launcher is not LoginActivity, before any activity is
        // built.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsSignInFormOrForwardsAStoredLogin() throws Exception {
        LoginActivity form = launch();
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.txtUsername));
        assertTrue(form.findViewById(R.id.btnLogin).isShown());

        // The token goes into the same application instance that the second launch uses. That
        // launch is therefore expected to finish at once and start MainActivity.
        SweTruckApplication.getInstance().userinfo.setToken("stored-token");
        LoginActivity forwarded = launch();
        assertTrue(forwarded.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(forwarded).getNextStartedActivity().getComponent().getClassName());
    }
}
