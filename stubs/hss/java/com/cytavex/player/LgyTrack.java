// Stand-in for a track (audio, video or subtitles) of the Cytavex core player.
package com.cytavex.player;

public class LgyTrack {

	public enum TrackType {
		TYPE_AUDIO
	}

	private final TrackType type;
	private final int index;

	public LgyTrack(TrackType type, int index) {
		this.type = type;
		this.index = index;
	}

	public TrackType getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}
}
