// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (a listener parameter
// type only: the stand-in player always initialises).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
