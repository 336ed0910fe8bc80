// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.C (the track type constants the app reads).
package com.google.android.exoplayer2;

public final class C {

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    private C() {}
}
