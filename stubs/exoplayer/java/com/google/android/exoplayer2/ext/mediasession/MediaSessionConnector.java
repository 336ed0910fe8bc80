// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector.
// Connecting a player lets the queue navigator publish the player's queue on the media session.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {

    /** A type only; the app passes null. */
    public interface PlaybackPreparer {
    }

    /** A type only; the app passes none. */
    public interface CustomActionProvider {
    }

    public interface QueueNavigator {
        void onTimelineChanged(Player player);
    }

    private QueueNavigator queueNavigator;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
    }

    public void setQueueNavigator(QueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
    }

    public void setPlayer(Player player, PlaybackPreparer playbackPreparer,
            CustomActionProvider... customActionProviders) {
        if (player != null && queueNavigator != null) {
            queueNavigator.onTimelineChanged(player);
        }
    }
}
