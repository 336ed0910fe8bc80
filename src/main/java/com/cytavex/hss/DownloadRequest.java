/*
 * Plain holder tying a URL and target file path to a byte range, a retry count and an
 * HSSDownloadSegment; all fields are public and mutable.
 */
package com.cytavex.hss;

final class DownloadRequest {
	public String url = null;
	public String filePath = null;
	public boolean cancelled = false;
		
	public long startOffset = -1, endOffset = -1;
	public int retryCount = -1;
	public HSSDownloadSegment segment = null;
	
	public DownloadRequest(String url, String filePath, long startOffset, long endOffset, int retryCount, HSSDownloadSegment segment) {
		this.url = url;
		this.filePath = filePath;
		this.cancelled = false;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.retryCount = retryCount;
		this.segment = segment;
	}
}
