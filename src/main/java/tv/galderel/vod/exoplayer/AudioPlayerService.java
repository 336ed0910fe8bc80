/*
 * Runs as a foreground service that shows a playback notification and a media session for the
 * player held by SharedExoPlayer. onCreate reads that player and the current asset's id and title.
 * It builds a notification with only play and pause controls and connects a media session so the
 * system media controls follow the player. The notification listener ties the service's life to
 * the notification, and removing the task also releases the shared player.
 */
package tv.galderel.vod.exoplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import tv.galderel.vod.R;

// Service required to display a system notification if we are playing an audio asset.
public class AudioPlayerService extends Service {
    private static final String TAG = AudioPlayerService.class.getSimpleName();
    static String getTag() {
        return TAG;
    }
    public static final String PLAYBACK_CHANNEL_ID = "playback_channel";
    public static final int PLAYBACK_NOTIFICATION_ID = 1;
    public static final String MEDIA_SESSION_TAG = "audio_demo";

    private SimpleExoPlayer player;
    private PlayerNotificationManager notificationManager;
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;

    @Override public void onCreate() {
        super.onCreate();

        // Get our SharedExoPlayer singleton player instance.
        player = SharedExoPlayer.getInstance().getPlayer();

        // Create the notification manager for the current asset.
        final int id = SharedExoPlayer.getInstance().getSessionInfo().assetVideo.id;
        // The asset id becomes the media id as a decimal string, 42 giving "42". SharedExoPlayer
        // must already hold session info with an asset, since it is read here first.
        final String mediaId = new Integer(id).toString();
        final String title = SharedExoPlayer.getInstance().getSessionInfo().assetVideo.asset.title;
        // Also creates the notification channel, named by app_name. The title was captured once
        // above, so the notification keeps this asset's title for the service's lifetime.
        notificationManager = PlayerNotificationManager.createWithNotificationChannel(
                this,
                PLAYBACK_CHANNEL_ID,
                R.string.app_name,
                PLAYBACK_NOTIFICATION_ID,
                new PlayerNotificationManager.MediaDescriptionAdapter() {
                    // Only the title is supplied; returning null for sub text, content text, large
                    // icon and content intent leaves those out of the notification.
                    @Override
                    @Nullable
                    public String getCurrentSubText(Player player) {
                        return null;
                    }

                    @Override
                    @Nullable
                    public String getCurrentContentText(Player player) {
                        return null;
                    }

                    @Override
                    @Nullable
                    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                        return null;
                    }

                    @Override
                    @Nullable
                    public PendingIntent createCurrentContentIntent(Player player) {
                        return null;
                    }

                    @Override
                    public String getCurrentContentTitle(Player player) {
                        return title;
                    }
                }

        );
        notificationManager.setNotificationListener(new PlayerNotificationManager.NotificationListener() {
            @Override
            public void onNotificationStarted(int notificationId, Notification notification) {
                AudioPlayerService.getTag();
                // Going foreground with the player's notification keeps the service alive while
                // audio plays in the background.
                startForeground(notificationId, notification);
            }

            @Override
            public void onNotificationCancelled(int notificationId) {
                AudioPlayerService.getTag();
                // Cancelling the notification ends the service, which then runs onDestroy.
                stopSelf();
            }
        });
        // Only play and pause stay in the notification: navigation is off, zero rewind and
        // fast-forward increments drop those buttons, and a null stop action drops stop.
        notificationManager.setUseNavigationActions(false);
        notificationManager.setUsePlayPauseActions(true);
        notificationManager.setRewindIncrementMs(0);
        notificationManager.setFastForwardIncrementMs(0);
        notificationManager.setStopAction(null);
        notificationManager.setPlayer(player);

        // Start a media session and hand its token to the notification.
        mediaSession = new MediaSessionCompat(this, MEDIA_SESSION_TAG);
        mediaSession.setActive(true);
        // Hands the session token to the notification so the notification is tied to this media
        // session.
        notificationManager.setMediaSessionToken(mediaSession.getSessionToken());
        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        // Supplies the queue item descriptions for the session. Every window gets the same one,
        // built from the captured media id and title, with the splash logo as icon and album art.
        mediaSessionConnector.setQueueNavigator( new TimelineQueueNavigator(mediaSession) {
            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                Bundle d = new Bundle();
                // Decoded from the resource on every call; the drawable must be a BitmapDrawable
                // or the cast throws.
                final Bitmap bm = ((BitmapDrawable)getResources().getDrawable(R.drawable.exo_splash_logo)).getBitmap();
                d.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bm);
                d.putParcelable(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bm);
                return new MediaDescriptionCompat.Builder().
                        setMediaId(mediaId).
                        setIconBitmap(bm).
                        setTitle(title).
                        setDescription(null).
                        setExtras(d).build();
            }
        });
        // Binds the player to the session so its state and transport controls reach the system.
        mediaSessionConnector.setPlayer(player, null);
    }

    @Nullable
    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Detaches the session connector and the notification from the shared player without releasing
     * the player.
     */
    @Override public void onDestroy() {
        mediaSession.release();
        mediaSessionConnector.setPlayer(null, null);
        notificationManager.setPlayer(null);
        super.onDestroy();
    }

    /**
     * Runs when the app's task is removed. Besides the detaching that onDestroy also does, it
     * releases the shared player.
     */
    @Override public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        mediaSession.release();
        mediaSessionConnector.setPlayer(null, null);
        notificationManager.setPlayer(null);
        // Release the shared player.
        SharedExoPlayer.getInstance().releasePlayer();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells the system not to recreate the service after it is killed.
        return START_NOT_STICKY;
    }
}
