// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.Format: a track as its manifest
// describes it (numbers it does not give are NO_VALUE).
package com.google.android.exoplayer2;

public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;

    public Format(String id, int bitrate, int width, int height, String language) {
        this.id = id;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }
}
