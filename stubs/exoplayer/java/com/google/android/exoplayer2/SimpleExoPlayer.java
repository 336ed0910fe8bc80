// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SimpleExoPlayer. No media is fetched,
// decoded or drawn: prepare reads the tracks the source declares for the track selector, and
// prepare, setPlayWhenReady, seekTo and release move the playback state and position, which
// advances with the clock while the player is READY and set to play; the listeners hear each change.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    /** What the default renderers play, in renderer order. */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    /** The duration while it is unknown; nothing is read from the media, so it stays unknown. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final int DISCONTINUITY_REASON_SEEK = 1;

    private final MappingTrackSelector trackSelector;
    private final Handler handler;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /** Position at the time positionClockMs was taken. */
    private long positionMs;
    private long positionClockMs;

    SimpleExoPlayer(MappingTrackSelector trackSelector, Looper looper) {
        this.trackSelector = trackSelector;
        this.handler = new Handler(looper);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Goes to BUFFERING at once, reads the source's track groups on a thread of its own, and goes
     * to READY on the player's looper when they are mapped. A source that can't be read has none.
     */
    public void prepare(final MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        positionMs = 0;
        positionClockMs = SystemClock.elapsedRealtime();
        setPlaybackState(STATE_BUFFERING);
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                TrackGroupArray read;
                try {
                    read = mediaSource.getTrackGroups();
                } catch (IOException e) {
                    Log.w("SimpleExoPlayer", "could not read the tracks: " + e.getMessage());
                    read = new TrackGroupArray();
                }
                final TrackGroupArray trackGroups = read;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SimpleExoPlayer.this.mediaSource != mediaSource || playbackState != STATE_BUFFERING) {
                            return;
                        }
                        trackSelector.selectTracks(RENDERER_TYPES, trackGroups);
                        setPlaybackState(STATE_READY);
                    }
                });
            }
        }, "SimpleExoPlayer loader");
        loader.setDaemon(true);
        loader.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        holdPosition();
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionClockMs = SystemClock.elapsedRealtime();
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
    }

    /** Stops without telling the listeners, as a released player reports nothing more. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        holdPosition();
        playbackState = STATE_IDLE;
        mediaSource = null;
        listeners.clear();
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            return positionMs + (SystemClock.elapsedRealtime() - positionClockMs);
        }
        return positionMs;
    }

    public long getDuration() {
        return TIME_UNSET;
    }

    /** No media is loaded or decoded, and a source that can't be read has no tracks: no error occurs. */
    public ExoPlaybackException getPlaybackError() {
        return null;
    }

    /** Per renderer, what the track selector selects from the prepared media (null for nothing). */
    public TrackSelectionArray getCurrentTrackSelections() {
        return trackSelector.getCurrentSelections();
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    private void setPlaybackState(int playbackState) {
        holdPosition();
        this.playbackState = playbackState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /** Fixes the position reached so far, before the state or play flag changes. */
    private void holdPosition() {
        positionMs = getCurrentPosition();
        positionClockMs = SystemClock.elapsedRealtime();
    }
}
