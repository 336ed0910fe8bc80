// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.dash.DashChunkSource (types only).
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {

    interface Factory {
    }
}
