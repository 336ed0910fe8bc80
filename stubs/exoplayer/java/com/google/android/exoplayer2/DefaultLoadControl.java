// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.DefaultLoadControl. Nothing is
// loaded, so it has no settings.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
