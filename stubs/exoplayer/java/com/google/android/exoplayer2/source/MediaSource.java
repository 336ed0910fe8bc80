// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSource: what a player is
// prepared with. The stand-in sources hold their Uri; only a DASH source reads its manifest.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Stand-in only: the track groups the media declares, which the player reads off the main
     * thread when it prepares. None unless the source overrides this.
     */
    default TrackGroupArray getTrackGroups() throws IOException {
        return new TrackGroupArray();
    }
}
