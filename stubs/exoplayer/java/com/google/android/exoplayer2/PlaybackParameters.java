// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.PlaybackParameters (a listener
// parameter type only).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
