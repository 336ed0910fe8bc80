// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.hls.HlsMediaSource. It holds
// the playlist Uri; nothing is fetched or parsed.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri);
        }
    }

    private final Uri playlistUri;

    private HlsMediaSource(Uri playlistUri) {
        this.playlistUri = playlistUri;
    }
}
