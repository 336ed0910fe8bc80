package com.cytavex.tools.requests.listeners;

/**
 * Told how many bytes of a response have arrived.
 */
public interface IRequestProgressListener {

	/**
	 * @return how many more bytes must arrive before the next call
	 */
	long onProgressChanged(int requestId, long downloadedBytes, long totalBytes);
}
