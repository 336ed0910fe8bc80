package com.cytavex.tools.requests.listeners;

import com.cytavex.tools.requests.handlers.RequestErrors;

import org.apache.http.Header;

/**
 * Listener registered with RequestManager. It hears every request of the manager and filters by
 * id itself.
 */
public interface IRequestStateChangeListener {

	void onRequestStarted(int requestId, String url);

	void onRequestComplete(int requestId, byte[] response, String url, Header[] responseHeaders);

	void onRequestError(int requestId, RequestErrors error, String url, byte[] response, Header[] responseHeaders);
}
