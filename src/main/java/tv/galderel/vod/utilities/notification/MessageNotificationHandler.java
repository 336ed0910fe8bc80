package tv.galderel.vod.utilities.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import tv.galderel.vod.MainActivity;
import tv.galderel.vod.R;

/**
 * Posts a message as a system notification, for when no activity is running to show it (a TV
 * program reminder, for example). Tapping the notification opens the app.
 */
public class MessageNotificationHandler {
    private static final String CHANNEL_ID = "message_channel";

    private static MessageNotificationHandler instance;

    private final Context context;

    private MessageNotificationHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageNotificationHandler getInstance(Context context) {
        if (instance == null) {
            instance = new MessageNotificationHandler(context);
        }
        return instance;
    }

    /**
     * A later message with the same id replaces the earlier one.
     */
    public void showNotification(int id, String message) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8 on a notification needs a channel. Creating an existing one again is a
        // no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent launchIntent = new Intent(context, MainActivity.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        notificationManager.notify(id, builder.build());
    }
}
