package com.cytavex.tools.requests.listeners;

import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.handlers.RequestErrors;

import org.apache.http.Header;

/**
 * Like IRequestStateChangeListener, but it also receives the response's content type, the error
 * message and the Request itself.
 */
public interface IRequestStateChangeListener2 {

	void onRequestStarted(int requestId, String url);

	void onRequestComplete(int requestId, byte[] response, String contentType, Header[] responseHeaders, Request request);

	void onRequestError(int requestId, RequestErrors error, String errorMessage, byte[] response, Header[] responseHeaders, Request request);
}
