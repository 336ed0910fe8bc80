// Stand-in for the YouTube Android Player API's YouTubePlayer: the calls the app makes on the
// player it is handed, and the listener interfaces it implements.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setFullscreenControlFlags(int controlFlags);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void cueVideo(String videoId);

    /** Whatever can initialise a player; a type only. */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}
