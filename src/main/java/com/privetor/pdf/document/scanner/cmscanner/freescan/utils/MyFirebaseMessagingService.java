/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification that opens
 * HomePdfPageActivity. When the token is refreshed, it asks Firebase Instance ID for the current
 * id and logs only whether that succeeded. On Android O and later it creates the notification
 * channel before posting, because notifications on those versions need a channel.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import static android.content.ContentValues.TAG;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.privetor.pdf.document.scanner.cmscanner.freescan.R;
import com.privetor.pdf.document.scanner.cmscanner.freescan.activity.HomePdfPageActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // "No Title" is kept when the notification title is null, and both defaults when a data-only
        // message carries no notification. The message text is used as given, even if null.
        String strtitle = "No Title";
        String strMessage = "";
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null && notification.getTitle() != null) {
            strtitle = notification.getTitle();
        }
        if (notification != null) strMessage = notification.getBody();
        Log.e(TAG, "onMessageReceived: " + strtitle + "-----------" + strMessage);


        Intent intent = new Intent(getApplicationContext(), HomePdfPageActivity.class);
        // Request code 101 with this same intent is used for every message, so each notification
        // carries an equivalent PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 101, intent, 0);


        // Must match the channel created below; on O and later a notification built for a channel
        // that does not exist is not shown.
        final String NOTIFICATION_CHANNEL_ID = "CHANNEL_ID";
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            // Replaces the manager fetched above with the typed lookup of the same service.
            mNotificationManager = getSystemService(NotificationManager.class);
            // Runs on every message; an existing channel with this id keeps its importance and
            // only takes the new name and description.
            mNotificationManager.createNotificationChannel(mChannel);

        }

        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        builder.setContentText(strMessage);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(strtitle);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        // Priority affects only versions before O; from O on, the channel's default importance
        // decides.
        builder.setPriority(Notification.PRIORITY_HIGH);


        if (mNotificationManager != null) {
            // The fixed id 101 means each new message replaces the previous notification rather
            // than stacking.
            mNotificationManager.notify(101, builder.build());
        }

    }


    @Override
    public void onNewToken(String newToken) {
        // The token passed in is not used; the id is fetched again asynchronously, and only
        // success or failure is logged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.iid.InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }
                Log.e("My Token", "Instance id token received");
            }
        });
    }
}
