// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ui.PlayerNotificationManager. It posts
// one plain notification for the player through NotificationManager, with texts, icon and intent
// from the MediaDescriptionAdapter and the media session's token once it has one, and tells its
// NotificationListener. setPlayer(null) cancels the notification. The action settings are kept;
// no action buttons are built.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

public class PlayerNotificationManager {

    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        PendingIntent createCurrentContentIntent(Player player);

        String getCurrentContentText(Player player);

        String getCurrentSubText(Player player);

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    public interface NotificationListener {
        void onNotificationStarted(int notificationId, Notification notification);

        void onNotificationCancelled(int notificationId);
    }

    /** Handed to getCurrentLargeIcon; the app returns its icon directly. */
    public static final class BitmapCallback {

        /**
         * There is no onBitmap here, so an icon cannot arrive later; ExoPlayer's callback takes a
         * late bitmap and reposts the notification.
         */
        private BitmapCallback() {}
    }

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final NotificationManager notificationManager;

    private NotificationListener notificationListener;
    private Player player;
    private boolean isNotificationStarted;
    private MediaSessionCompat.Token mediaSessionToken;
    private boolean useNavigationActions = true;
    private boolean usePlayPauseActions = true;
    /**
     * Rewind and fast forward start at 0, unlike ExoPlayer's defaults of 5000 and 15000 ms.
     */
    private long rewindMs;
    private long fastForwardMs;
    private String stopAction;

    private PlayerNotificationManager(Context context, String channelId, int notificationId,
            MediaDescriptionAdapter mediaDescriptionAdapter) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Creates the notification channel (Android O and later) named by the string resource. */
    public static PlayerNotificationManager createWithNotificationChannel(Context context,
            String channelId, int channelName, int notificationId,
            MediaDescriptionAdapter mediaDescriptionAdapter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(channelName), NotificationManager.IMPORTANCE_LOW));
        }
        return new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter);
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    /** A new player gets the notification posted; null cancels it. */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        this.player = player;
        if (player != null) {
            // The notification is posted only on setPlayer and setMediaSessionToken; ExoPlayer's
            // manager also listens to the player and updates the notification as playback changes.
            postNotification();
        } else if (isNotificationStarted) {
            isNotificationStarted = false;
            notificationManager.cancel(notificationId);
            if (notificationListener != null) {
                notificationListener.onNotificationCancelled(notificationId);
            }
        }
    }

    /** The notification is posted again so that it carries the token. */
    public void setMediaSessionToken(MediaSessionCompat.Token token) {
        this.mediaSessionToken = token;
        if (player != null) {
            postNotification();
        }
    }

    /**
     * These setters only store their values; ExoPlayer's manager builds action buttons from them
     * and refreshes the notification.
     */
    public void setUseNavigationActions(boolean useNavigationActions) {
        this.useNavigationActions = useNavigationActions;
    }

    public void setUsePlayPauseActions(boolean usePlayPauseActions) {
        this.usePlayPauseActions = usePlayPauseActions;
    }

    public void setRewindIncrementMs(long rewindMs) {
        this.rewindMs = rewindMs;
    }

    public void setFastForwardIncrementMs(long fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    public void setStopAction(String stopAction) {
        this.stopAction = stopAction;
    }

    private void postNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(mediaDescriptionAdapter.getCurrentContentTitle(player))
                .setContentText(mediaDescriptionAdapter.getCurrentContentText(player))
                .setSubText(mediaDescriptionAdapter.getCurrentSubText(player))
                .setLargeIcon(mediaDescriptionAdapter.getCurrentLargeIcon(player, new BitmapCallback()))
                .setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
                .setOngoing(true);
        // Without a token the notification gets no style, unlike ExoPlayer, which always uses
        // MediaStyle and adds the token when one is set.
        if (mediaSessionToken != null) {
            builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSessionToken));
        }
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
        if (!isNotificationStarted) {
            isNotificationStarted = true;
            if (notificationListener != null) {
                notificationListener.onNotificationStarted(notificationId, notification);
            }
        }
    }
}
