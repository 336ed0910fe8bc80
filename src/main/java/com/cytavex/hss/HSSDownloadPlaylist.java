package com.cytavex.hss;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One quality level of one stream of a Smooth Streaming manifest, with its fragments.
 */
final class HSSDownloadPlaylist implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
	public String originalUrl;
	/** Stream type from the manifest: video, audio or text. */
	public String type;
	public long bitrate;
	/** Index of the stream in the manifest. */
	public int index;
	/** Index of this quality level in its stream. */
	public int qualityIndex;
	/** Index of this quality level among all streams, from 1. */
	public int globalIndex;
	public int timescale;
	public int width;
	public int height;
	public final ArrayList<HSSDownloadSegment> segments = new ArrayList<HSSDownloadSegment>();

	public HSSDownloadPlaylist() {
	}

	public void addSegment(HSSDownloadSegment segment) {
		segments.add(segment);
	}
}
