// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection:
// only its Factory, which a DefaultTrackSelector takes. The stand-in selects one track at a time.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {}

    public static final class Factory implements TrackSelection.Factory {

        public Factory() {
        }

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
