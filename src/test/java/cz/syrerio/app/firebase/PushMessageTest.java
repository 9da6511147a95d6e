/*
 * Passes a data bundle straight to MyFirebaseMessagingService.onMessageReceived under Robolectric
 * and inspects the notification posted to the NotificationManager. The test checks the channel,
 * the title and body taken from the gcm.n keys, and that the content intent targets the named
 * MainActivity and carries the "message" value as an extra.
 */
package cz.syrerio.app.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import cz.syrerio.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushMessageTest extends AppTestBase {
    @Test
    public void messageBuildsNotificationOpeningDefaultActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "News");
        bundle.putString("gcm.n.body", "Festival opens");
        bundle.putString("message", "Gates open at 6");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("default", notification.getChannelId());
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Festival opens", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The class is named in full because this MainActivity is in the cz.syrerio.endemit
        // package.
        assertEquals(cz.syrerio.endemit.MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Gates open at 6", intent.getStringExtra("message"));
    }
}
