// Stand-in for ExoPlayer's com.google.android.exoplayer2.source.TrackGroup: tracks of one type that
// a player can switch between (a DASH AdaptationSet's Representations), with that type, a
// C.TRACK_TYPE_* (the library reads it from the formats).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {

    public final int type;
    public final int length;

    private final Format[] formats;

    public TrackGroup(int type, Format... formats) {
        this.type = type;
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
