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
	 * Called instead of onEndReached when a pass of the request fails while reading the body.
	 */
	void onErrorReading();
}
