// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSource: what a player is
// prepared with. The stand-in sources only hold their Uri.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
