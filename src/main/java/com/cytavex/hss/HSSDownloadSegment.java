package com.cytavex.hss;

import java.io.Serializable;

/**
 * One fragment of a download playlist.
 */
final class HSSDownloadSegment implements Serializable {

	private static final long serialVersionUID = 1L;

	/** URL (or path on the manifest's server) of the fragment. */
	public String url;
	/** The fragment's URL relative to the manifest, as the manifest writes it. */
	public String originalUri;
	public int index;
	/** Duration in milliseconds. */
	public long duration;

	public HSSDownloadSegment(String url, int index) {
		this.url = url;
		this.index = index;
	}
}
