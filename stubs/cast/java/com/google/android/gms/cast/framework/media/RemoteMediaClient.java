// Stand-in for the Google Cast framework's RemoteMediaClient. There is no receiver: load keeps the
// media info, sets the status the load asks for (playing or paused, at the given position) and
// reports the status update to the registered callbacks on the main looper. togglePlayback
// pauses playing media and plays paused media, reported the same way.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface MediaChannelResult extends Result {
    }

    public abstract static class Callback {

        public void onStatusUpdated() {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;

    public RemoteMediaClient() {
    }

    /** Null until media has been loaded. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Null until media has been loaded. */
    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public void registerCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        setStatus(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                options.getPlayPosition());
        return PendingResults.immediatePendingResult((MediaChannelResult) new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    /** Pauses playing media and plays paused media; does nothing before a load. */
    public void togglePlayback() {
        if (mediaStatus == null) {
            return;
        }
        setStatus(mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING
                ? MediaStatus.PLAYER_STATE_PAUSED : MediaStatus.PLAYER_STATE_PLAYING, mediaStatus.getStreamPosition());
    }

    private void setStatus(int playerState, long position) {
        mediaStatus = new MediaStatus(playerState, MediaStatus.IDLE_REASON_NONE, position);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onStatusUpdated();
                }
            }
        });
    }
}
