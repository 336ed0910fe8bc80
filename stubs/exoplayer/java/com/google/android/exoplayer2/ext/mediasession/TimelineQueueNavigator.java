// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator.
// A stand-in player plays one media source, so its timeline has one window and the session queue
// one item, described by getMediaDescription.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

import java.util.Collections;

public abstract class TimelineQueueNavigator implements MediaSessionConnector.QueueNavigator {

    private final MediaSessionCompat mediaSession;

    public TimelineQueueNavigator(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public abstract MediaDescriptionCompat getMediaDescription(Player player, int windowIndex);

    @Override
    public void onTimelineChanged(Player player) {
        mediaSession.setQueue(Collections.singletonList(
                new MediaSessionCompat.QueueItem(getMediaDescription(player, 0), 0)));
    }
}
