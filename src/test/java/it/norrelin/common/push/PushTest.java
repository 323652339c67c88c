/*
 * Exercises the push path under Robolectric: push() feeds a message to the app's messaging
 * service. Each test then checks either the notification manager, when no screen is open, or
 * CollectionSelector's notificationDialog, when one is. A tap is played by taking the Intent saved
 * in a notification's contentIntent and starting MainActivity with it; MainActivity's routing
 * leads to CollectionSelector, which shows the message. Service work runs off the main thread and
 * dialogs are posted, so checks go through App.waitFor with a 10-second limit. setUp gives every
 * test a fresh app state and backend.
 */
package it.norrelin.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.weltaren.collectors.MainActivity;
import com.weltaren.collectors.collectionSelector.CollectionSelector;

import app.push.PushNotificationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.App;
import support.Shop;

/** Push messages: in the background a system notification, in the foreground the open screen's dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context app;
    private String image;

    @Before
    public void setUp() throws Exception {
        App.start();
        app = RuntimeEnvironment.getApplication();
        // The push image is served by this test's backend, so image loading needs no outside
        // network.
        image = App.backend().url("base") + "/img/push.png";
    }

    /** FCM hands the message to the app's service, which runs it on its worker thread. */
    private void push(String... keyValues) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
        // keyValues is read as key/value pairs, so ("title", "A", "msg", "B") gives the extras
        // title=A and msg=B. An odd count indexes past the end and throws.
        for (int i = 0; i < keyValues.length; i += 2) message.putExtra(keyValues[i], keyValues[i + 1]);
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(PaniniMessagingService.class, message).create().startCommand(0, 1);
    }

    private CollectionSelector openSelector(Intent launch) {
        // MainActivity is set up with the given intent, and Shop.next takes the activity it
        // started from there.
        Activity next = Shop.next(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
        assertTrue(next instanceof CollectionSelector);
        return (CollectionSelector) next;
    }

    private static boolean dialogShows(CollectionSelector screen, String title) {
        // Matching the title, not just that a dialog is showing, lets a test wait for a later
        // push's dialog while an earlier one is still up.
        return App.waitFor(() -> screen.notificationDialog != null && screen.notificationDialog.isShowing()
                && title.equals(screen.notificationDialog.titleView.getText().toString()), 10000);
    }

    @Test
    public void backgroundPushPostsNotificationWhoseTapShowsTheMessage() {
        Shop.locale("IT", "it");
        push("url", "https://example.com/promo", "image_url", image, "title", "New stickers",
                "msg", "Pack 3 is out", "call_to_action", "See", "notification_id", "n1");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(App.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1, 10000));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Pack 3 is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("no channel: not shown on API 26+", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // getSavedIntent gives the Intent held by the PendingIntent; the next lines check it
        // targets MainActivity and start it to play the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        CollectionSelector screen = openSelector(tap);
        assertTrue(dialogShows(screen, "New stickers"));
        assertEquals("Pack 3 is out", screen.notificationDialog.messageView.getText().toString());
    }

    /** A second background push replaces the first notification, and its tap shows the second message. */
    @Test
    public void tapOnASecondBackgroundPushShowsTheSecondMessage() {
        Shop.locale("IT", "it");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("title", "First", "msg", "Pack 3 is out", "notification_id", "n1");
        // The second push is sent only after the first notification is posted, which keeps the
        // order of the two fixed.
        assertTrue(App.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1, 10000));
        push("title", "Second", "msg", "Pack 4 is out", "notification_id", "n2");
        // The ids differ (n1, n2), yet the list stays at one entry, whose text is expected to
        // become the second message.
        assertTrue(App.waitFor(() -> "Pack 4 is out".equals(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()), 10000));

        CollectionSelector screen = openSelector(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertTrue(dialogShows(screen, "Second"));
    }

    @Test
    public void foregroundPushShowsDialogAndGoOpensTheUrl() {
        Shop.locale("IT", "it");
        CollectionSelector screen = openSelector(new Intent());
        push("url", "https://example.com/promo", "image_url", image, "title", "New stickers",
                "msg", "Pack 3 is out", "call_to_action", "See", "notification_id", "n1");

        assertTrue(dialogShows(screen, "New stickers"));
        PushNotificationDialog dialog = screen.notificationDialog;
        assertEquals("Pack 3 is out", dialog.messageView.getText().toString());
        assertEquals(View.VISIBLE, dialog.imageView.getVisibility());
        assertEquals(image, dialog.imageView.getImageURL());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With CollectionSelector in front, the push must show the dialog only and post no
        // notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Drains everything started so far, so the getNextStartedActivity after the click returns
        // only what the Go button starts.
        while (shadowOf(screen).getNextStartedActivity() != null) { }
        assertEquals("See", dialog.goButton.getText().toString());
        dialog.goButton.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/promo", opened.getDataString());
        // Go opens the URL as an ACTION_VIEW intent and also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void goIsShownOnlyWhenThereIsAUrl() {
        Shop.locale("IT", "it");
        CollectionSelector screen = openSelector(new Intent());
        // No "url" key, so Go must be GONE. The next push arrives while this dialog is still up,
        // and dialogShows waits until its title replaces this one.
        push("image_url", image, "title", "Picture only", "msg", "Nothing to open");
        assertTrue(dialogShows(screen, "Picture only"));
        assertEquals(View.GONE, screen.notificationDialog.goButton.getVisibility());

        push("url", "https://example.com/promo", "title", "With link", "msg", "Tap Go");
        assertTrue(dialogShows(screen, "With link"));
        assertEquals(View.VISIBLE, screen.notificationDialog.goButton.getVisibility());
    }

    @Test
    public void pushOpenedBeforeTheCountryIsKnownIsShownByTheSelector() {
        // First start: no country yet, so MainActivity asks the geo-IP service, whose reply passes
        // the launch extras on with the tapped push, as a start with a stored country does.
        Intent tap = new Intent(app, MainActivity.class);
        PaniniPushNotification kept = new PaniniPushNotification();
        kept.setTitle("Kept");
        kept.setMessage("Shown later");
        tap.putExtra("PUSH_NOTIFICATION_MESSAGE", kept);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // With no country stored yet, the tapped push is kept in the default shared preferences
        // under PUSH_NOTIFICATION_MESSAGE.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("PUSH_NOTIFICATION_MESSAGE", null));

        // Peeking leaves the started intent in place for Shop.next, which takes it once the geo-IP
        // reply has been handled.
        assertTrue(App.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Activity next = Shop.next(main);
        assertTrue(next instanceof CollectionSelector);
        assertTrue(next.getIntent().hasExtra("PUSH_NOTIFICATION_MESSAGE"));
        assertTrue(dialogShows((CollectionSelector) next, "Kept"));
        // Once the selector has shown the kept message, the stored entry is expected to be
        // removed.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("PUSH_NOTIFICATION_MESSAGE", null));
    }
}
