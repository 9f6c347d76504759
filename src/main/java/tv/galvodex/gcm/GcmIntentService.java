/*
 * Handles incoming GCM intents. Send errors and deleted-message notices become notifications
 * showing the extras, and a regular message is posted only when NotificationData, loaded from this
 * context, accepts its "message" extra. After handling, the intent is passed to
 * completeWakefulIntent. sendNotification builds an auto-cancelling notification whose tap opens
 * AppLauncher.
 */
package tv.galvodex.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import tv.anywhere.data.NotificationData;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.AppLauncher;
import tv.obsavo.anywhere_phone.R;

public class GcmIntentService extends IntentService {
    private static final String TAG = "GCM";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Empty extras skip all handling, but the wakeful intent is still completed below.
        if (!extras.isEmpty()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            if ("send_error".equals(messageType)) {
            	sendNotification("Error: " + extras);
            } else if ("deleted_messages".equals(messageType)) {
            	sendNotification("Deleted: " + extras);
            } else if ("gcm".equals(messageType)) {
                Log.i(TAG, "Got GCM message: " + extras);
                String message = extras.getString("message");
                NotificationData noti = new NotificationData();
                // The stored notification settings are loaded before the message is checked
                // against them.
                noti.load(this);
                if (noti.checkNotificationMessage(this, message)) {
                	sendNotification(message);
                }
            }
        }
        // Sits outside the extras check so that it runs for empty intents too.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    public void sendNotification(String msg) {
        NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, AppLauncher.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, which is updated in place.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Streaming Player")
                .setContentIntent(contentIntent)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true);
        // The uptime in milliseconds, cut to an int, usually gives each notification its own id,
        // so new ones are added beside earlier ones instead of replacing them.
        mNotificationManager.notify((int)SystemClock.uptimeMillis(), mBuilder.build());
    }
}
