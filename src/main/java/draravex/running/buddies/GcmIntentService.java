package draravex.running.buddies;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

import draravex.running.buddies.event.NewNotificationEvent;

/**
 * Handles a "new_message" or "new_request" push message for the recipient user it names.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = GcmIntentService.class.getSimpleName();

    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
        if (extras != null && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            String type = extras.getString("type");
            String senderUid = extras.getString("sender_id");
            String senderName = extras.getString("sender_name");
            String recipientUid = extras.getString("recipient_id");
            Util.d(TAG, "push " + type + " from " + senderUid + " to " + recipientUid);
            if ("new_message".equals(type) || "new_request".equals(type)) {
                if ("new_message".equals(type)) {
                    Util.getDbHelper().incrementUnreadMessageCount(recipientUid, senderUid, senderName);
                }
                if (SettingsHelper.isNotificationEnabled(this, recipientUid)) {
                    showNotification(type, senderName, recipientUid);
                }
                // posted after the notification is shown, so an open chat with the sender can cancel it
                EventBus.getDefault().post(new NewNotificationEvent(type, senderUid));
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String type, String senderName, String recipientUid) {
        int id = Util.getDbHelper().getUserNotificationId(type, recipientUid);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("open_mode", type);
        intent.putExtra("buddy_id", recipientUid);
        // the notification id as request code keeps one PendingIntent per user and type
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_run_noti)
                .setContentTitle(senderName)
                .setContentText(getResources().getString("new_message".equals(type)
                        ? R.string.notification_new_message : R.string.notification_new_request))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        String sound = SettingsHelper.getNotificationSound(this, recipientUid);
        if (!TextUtils.isEmpty(sound)) {
            builder.setSound(Uri.parse(sound));
        }
        if (SettingsHelper.isVibrateEnabled(this, recipientUid)) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }
}
