/*
 * Runs both Firebase services through Robolectric's service controller. The first test checks the
 * notification that a message with a body becomes. The second checks that the token is kept in
 * preferences at once but reaches the server only after sign-in and a second service run.
 */
package com.fenmenix.alkolarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenmenix.alkolarm.activity.LoginActivity;
import com.fenmenix.alkolarm.app.SweTruckApplication;
import com.fenmenix.alkolarm.push.MyFirebaseInstanceIDService;
import com.fenmenix.alkolarm.push.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The push alarm and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppRun {

    @Test
    public void alarmMessageBecomesANotificationThatOpensSignIn() {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "Enheten har lämnat staketet");
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, delivering the
        // intent given to buildService.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 0 with no tag.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Alkolarm", shadowOf(notification).getContentTitle().toString());
        assertEquals("Enheten har lämnat staketet", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void tokenIsStoredAndSentOnlyWhenSignedIn() throws Exception {
        register("anna@example.com", "hemligt");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("accinfo", Context.MODE_PRIVATE).getString("fcm_token", null);
        assertNotNull(token);
        // settle comes before the null check, so the check is not passed merely because a send had
        // not arrived yet.
        settle();
        assertNull(server.phoneToken(1));

        signIn("anna@example.com", "hemligt");
        // The user id is read back after sign-in instead of being assumed, and the service then
        // runs again with start id 2.
        int userId = Integer.parseInt(SweTruckApplication.getInstance().userinfo.getStrUserId());
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 2);
        await(() -> token.equals(server.phoneToken(userId)));
    }
}
