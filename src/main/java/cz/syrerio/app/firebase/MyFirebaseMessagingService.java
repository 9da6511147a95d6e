/*
 * Turns each incoming push message that carries a notification payload into a system notification,
 * and ignores data-only messages. Tapping the notification opens the app's default activity, with
 * the sender and the data payload's message entry passed as extras. On Android O and later a
 * channel is registered before posting. Request code 0 and notification id 0 are fixed, so each
 * new message replaces both the pending intent's extras and the notification already shown.
 */
package cz.syrerio.app.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;

import java.util.Map;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TOPIC_PREFIX = "apk-";
    public static final String EXTRA_NOTIFICATION_FROM = "from";
    public static final String EXTRA_NOTIFICATION_MESSAGE = "message";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String content = remoteMessage.getNotification().getBody();
            sendNotification(title, content, remoteMessage.getFrom(), remoteMessage.getData());
            Timber.i(content);
        }
    }

    private void sendNotification(String title, String content, String from, Map<String, String> data) {
        // This is null when the data map has no message key, and the extra is then null as well.
        String message = data.get(EXTRA_NOTIFICATION_MESSAGE);
        Class defaultActivity = SyrerioApp.getInstance().getDefaultActivityClass();
        Intent intent = new Intent(this, defaultActivity);
        intent.putExtra(EXTRA_NOTIFICATION_FROM, from);
        intent.putExtra(EXTRA_NOTIFICATION_MESSAGE, message);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With a fixed request code, FLAG_UPDATE_CURRENT reuses one pending intent and overwrites
        // its extras with the latest message. FLAG_ONE_SHOT lets that pending intent fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0 /* Request code */,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                        .setContentTitle(title)
                        .setContentText(content)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);



        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering a channel id that already exists does not add a second channel, so this
            // can run for every message.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            // The builder was created with this same id, so setting it again here leaves the
            // channel unchanged.
            notificationBuilder.setChannelId(channelId);
        }

        if (notificationManager != null) {
            // The id is always 0, so a new notification replaces any earlier one that is still
            // shown.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }
}
