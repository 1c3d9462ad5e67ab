/*
 * Receives Firebase Cloud Messaging pushes, turns them into system notifications and forwards each
 * refreshed registration token to Model. A data payload yields a notification when its body is
 * non-empty. A notification payload yields another one, using the type taken from the data. Both
 * are posted under the same id, so a newer notification replaces the one shown before, and on
 * Android O and later they go through a high-importance channel created on demand.
 */
package tv.calsabex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import tv.calsabex.R;
import tv.calsabex.models.Model;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public String TAG = "FMS";

    public Presenter presenter;

    private static final int REQUEST_CODE = 0;
    /**
     * A fixed id means each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 0;
    private static final String CHANNEL_ID = "polboxtv.notifications";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The empty defaults stand in for any keys the data payload lacks.
        String title = "";
        String body = "";
        String type = "";
        String esLink = "";
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            if (remoteMessage.getData().containsKey("type")) {
                type = remoteMessage.getData().get("type");
            }
            if (remoteMessage.getData().containsKey("title")) {
                title = remoteMessage.getData().get("title");
            }
            if (remoteMessage.getData().containsKey("body")) {
                body = remoteMessage.getData().get("body");
            }
            if (remoteMessage.getData().containsKey("es_link")) {
                esLink = remoteMessage.getData().get("es_link");
            }
            // A data payload without a body posts nothing from this branch; a body value that is
            // null also counts as missing.
            if (body != null && !body.isEmpty()) {
                showNotifications(title, body, esLink, type);
            }

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The type from the data payload is reused, so a message whose data says chat gets the
            // tap action here too; no link is passed.
            showNotifications(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), "", type);
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Firebase calls this when it issues a new registration token, including the first one
        // after install, and the token goes straight to Model.
        Model.pushToken(token);
    }

    /**
     * Only the type "chat" attaches a tap action, which opens MainActivity with support_activity
     * set. Every other type gets a notification that does nothing when tapped.
     */
    private void showNotifications(String title, String body, String linkStr, String type) {
        Intent intent;
        if (linkStr.isEmpty()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkStr));
        }
        Notification.Builder builder = new Notification.Builder(this);
        switch (type) {
            case "chat":
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("support_activity", true);
                // Starts MainActivity in a fresh task, clearing any activities already open.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The immutable flag is required on Android 12 and later, and it keeps other apps
                // from altering the wrapped intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
                break;
        }

        builder.setContentText(body).setAutoCancel(true).setContentTitle(title).setSmallIcon(R.mipmap.calsabex_tv).build();
        //Для работы через системные сервисы подключаем службу нотификаций и шлём построенное уведомление
        NotificationManager notificationManager  = null;
        // The Class overload of getSystemService exists only from API 23, so older devices get no
        // manager and therefore no notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager = getSystemService(NotificationManager.class);
        }
        if(notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists changes nothing, so doing it for every
                // message keeps a single channel.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(CHANNEL_ID);
            }
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
