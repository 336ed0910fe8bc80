// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.TrackSelection: the
// tracks a player plays for a renderer, of which it reports the one selected.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

public interface TrackSelection {

    Format getSelectedFormat();

    interface Factory {
    }
}
