package com.cytavex.tools.requests.handlers;

import java.io.IOException;

/**
 * Receives a response body as it is read, instead of a file or memory buffer, for requests whose
 * settings answer true to processDataOnTheFly.
 */
public interface DataProcessor {

	void prepare();

	void onMoreDataAvailable(byte[] data, int offset, int length) throws IOException;

	void onEndReached();

	/**
	 * Called when a pass of the request ends, also after a successful one.
	 */
	void onErrorReading();
}
