// Stand-in for the Cytavex core player (LgyPlayer). Only its adaptive streaming listener type is
// used, by applications that want to hear quality level changes.
package com.cytavex.player;

public class LgyPlayer {

	public interface AdaptiveStreamingListener {

		void onNewAudioLevelSelected(int bitrate, int height);

		void onNewVideoLevelSelected(int bitrate, int height);
	}
}
