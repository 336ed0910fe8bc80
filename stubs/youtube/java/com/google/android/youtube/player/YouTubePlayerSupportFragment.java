// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: a support Fragment
// whose view is an empty FrameLayout. initialize hands the listener a new player, which plays
// nothing and keeps what it is told: the cued video id, the fullscreen flags and listener.
// getCuedVideoId lets a test read the cued id.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private CueingPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** A fresh player was not restored from saved state, so wasRestored is false. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        player = new CueingPlayer();
        listener.onInitializationSuccess(this, player, false);
    }

    /** The video id last cued, or null when none has been. */
    public String getCuedVideoId() {
        return player == null ? null : player.cuedVideoId;
    }

    private static final class CueingPlayer implements YouTubePlayer {

        private int fullscreenControlFlags;
        private OnFullscreenListener onFullscreenListener;
        private String cuedVideoId;

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
            this.fullscreenControlFlags = controlFlags;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            this.onFullscreenListener = listener;
        }

        @Override
        public void cueVideo(String videoId) {
            this.cuedVideoId = videoId;
        }
    }
}
