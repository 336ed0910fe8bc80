// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.dash.DefaultDashChunkSource:
// only its Factory, which a DashMediaSource takes. No chunk is loaded.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {}

    public static final class Factory implements DashChunkSource.Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
