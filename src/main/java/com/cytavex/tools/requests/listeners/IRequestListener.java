package com.cytavex.tools.requests.listeners;

import com.cytavex.tools.requests.Request;

/**
 * Told of every status change of a request (Request.STATUS_*). It is called on the thread that
 * changes the status, while that request's monitor is held.
 */
public interface IRequestListener {

	void onRequestStateChanged(Request request, int status);
}
