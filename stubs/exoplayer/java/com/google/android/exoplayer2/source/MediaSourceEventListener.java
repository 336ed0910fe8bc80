// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSourceEventListener (a
// type only; the app passes null).
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
