/*
 * Turns each incoming Firebase push message into a PaniniPushNotification and delivers it in one
 * of two ways. Known keys from the data payload are copied into the notification object. If the
 * static MyApplication.launchPending flag is false, the service posts a system notification that
 * opens MainActivity, after trying to download an optional picture. Otherwise the same object is
 * sent as a local broadcast to listening activities.
 */
package it.norrelin.common.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.weltaren.collectors.MainActivity;
import com.weltaren.collectors.MyApplication;
import com.weltaren.collectors.R;

import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PaniniMessagingService extends FirebaseMessagingService {
  public static String TAG = PaniniMessagingService.class.getSimpleName();
  /**
   * Activity that the system notification's tap intent opens.
   */
  public static final Class activityClass = MainActivity.class;

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    // Starts from defaults: empty title, message and button title, and a null image URL, URL to
    // call and ID.
    PaniniPushNotification mNotification = new PaniniPushNotification();

    try {
      // Each key is copied only when present, so keys missing from the payload keep the defaults.
      if (remoteMessage.getData() != null) {

        //
        // the data payload carries the notification fields
        //
        if (remoteMessage.getData().containsKey("url")) {
          mNotification.setUrlToCall(remoteMessage.getData().get("url"));
        }

        if (remoteMessage.getData().containsKey("image_url")) {
          mNotification.setImageUrl(remoteMessage.getData().get("image_url"));
        }

        if (remoteMessage.getData().containsKey("title")) {
          mNotification.setTitle(remoteMessage.getData().get("title"));
        }

        if (remoteMessage.getData().containsKey("msg")) {
          mNotification.setMessage(remoteMessage.getData().get("msg"));
        }

        if (remoteMessage.getData().containsKey("call_to_action")) {
          mNotification.setButtonTitle(remoteMessage.getData().get("call_to_action"));
        }

        if (remoteMessage.getData().containsKey("notification_id")) {
          mNotification.setNotificationId(remoteMessage.getData().get("notification_id"));
        }

      }
    } catch (Exception e) {
      // Any failure while reading the payload discards fields already copied and falls back to an
      // all-default notification.
      mNotification = new PaniniPushNotification();
    }

    // When launchPending is set, no system notification is posted and the data goes out as a local
    // broadcast instead.
    if (MyApplication.launchPending == false) {

      //
      // show a system notification that opens the main activity
      //

      URL url = null;
      try {
        // When the image URL is absent or malformed, url stays null.
        url = new URL(mNotification.getImageUrl());
      } catch (MalformedURLException e) {
        // no image to load
      }

      Bitmap bmp = null;

      try {
        // With url null this call throws, and the catch below leaves bmp null; the download runs
        // synchronously inside the message handler.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();
        // decodeStream returns null when the stream is not a decodable image, which also leaves
        // bmp null.
        bmp = BitmapFactory.decodeStream(input);
      } catch (Exception e) {
        // the notification is shown without a picture
      }

      logNotificationDetails(mNotification,bmp);
      logNotificationDetails(mNotification,bmp);

      final Intent intent = new Intent(this, activityClass);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The object travels as a Serializable extra under the same key the broadcast path uses, so
      // receivers read it the same way.
      intent.putExtra("PUSH_NOTIFICATION_MESSAGE", mNotification);

      // Request code 0 with FLAG_UPDATE_CURRENT means each new push overwrites the extras of the
      // same pending intent, and FLAG_ONE_SHOT lets it fire once.
      PendingIntent pendingIntent = PendingIntent.getActivity(
              this,
              0 /* Request code */,
              intent,
              PendingIntent.FLAG_ONE_SHOT
                      | PendingIntent.FLAG_UPDATE_CURRENT
                      | PendingIntent.FLAG_IMMUTABLE
      );

      Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      // On API 26+ a notification is shown only on a channel the app has created.
      String channelId = "PUSH_NOTIFICATION_CHANNEL";
      if (Build.VERSION.SDK_INT >= 26) {
        // Creating a channel whose ID already exists does not add a second channel, so this can
        // run on every message.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
      }
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
      // small icon
      notificationBuilder.mNotification.icon = R.mipmap.ic_launcher;
      // content text
      notificationBuilder.setContentText(mNotification.getMessage());
      // big picture style
      NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
      // bmp may be null here when the download failed.
      style.mPicture = bmp;
      notificationBuilder.setStyle(style);
      // auto cancel
      notificationBuilder.setAutoCancel(true);
      // sound
      notificationBuilder.setSound(defaultSoundUri);
      // content intent
      notificationBuilder.mContentIntent = pendingIntent;

      NotificationManager notificationManager =
              (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      // The ID is fixed at 0, so each new push replaces the previous notification instead of
      // stacking.
      notificationManager.notify(0, notificationBuilder.build());

    } else {

      //
      // deliver the notification to listening activities through a local broadcast
      //

      logNotificationDetails(mNotification,null);

      // Only receivers registered with LocalBroadcastManager for this action, in the same process,
      // get this intent.
      Intent intent = new Intent("PUSH_NOTIFICATION_EVENT");
      intent.putExtra("PUSH_NOTIFICATION_MESSAGE", mNotification);
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

  }

  public final void logNotificationDetails(PaniniPushNotification notification, Bitmap bmp)
  {
    if (notification != null)
    {
      String msg = "";

      notification.getTitle();
      notification.getMessage();
      notification.getUrlToCall();
      notification.getImageUrl();
      notification.getButtonTitle();

      if (bmp != null)
       msg += "  SIZE ["+ bmp.getByteCount() + "]";
    }
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
  }
}
