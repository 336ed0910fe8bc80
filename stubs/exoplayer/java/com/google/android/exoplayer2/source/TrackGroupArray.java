// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.TrackGroupArray. Nothing is
// decoded, so no track group is ever found and every array is empty.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public final int length;

    public TrackGroupArray() {
        this.length = 0;
    }
}
