// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlayer; ExoPlayer.STATE_* and
// ExoPlayer.EventListener are the ones inherited from Player.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
}
