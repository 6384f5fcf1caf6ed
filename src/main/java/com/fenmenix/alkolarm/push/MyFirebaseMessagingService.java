/*
 * Turns each incoming Firebase message into a system notification: the notification body becomes
 * the text, the app name becomes the title, and tapping it opens LoginActivity. On Android 8.0 and
 * later the text is parsed as HTML in legacy mode and posted on channel "channel-01", which is
 * created just before posting. Older versions use the builder without a channel.
 */
package com.fenmenix.alkolarm.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.activity.LoginActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("HI======================Message" + remoteMessage.getNotification().getBody());
        sendSimpleNotification(this, remoteMessage.getNotification().getBody());
    }

    /**
     * Content may hold HTML markup, which is rendered rather than shown as raw tags.
     */
    public void sendSimpleNotification(Context context, String content) {

        Intent intent = new Intent(context, LoginActivity.class);
        PendingIntent activityIntent = PendingIntent.getActivity(context, 0, intent, 0);


        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel-01";
            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId(CHANNEL_ID)
                    .setContentIntent(activityIntent)
                    .build();
        } else {
            notification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(Html.fromHtml(content))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(activityIntent)
                    .build();
        }
        // Sound and vibration use the device defaults, and these bits are added to whatever the
        // builder already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Auto cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later the channel must exist before notify, or the notification
            // is not shown; high importance lets it make sound and appear as a heads-up.
            NotificationChannel channel = new NotificationChannel("channel-01", "Swetrack Channel", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }
        // Every notification uses id 0, so a new message replaces the one already shown instead of
        // stacking.
        mNotificationManager.notify(0, notification);

    }
}
