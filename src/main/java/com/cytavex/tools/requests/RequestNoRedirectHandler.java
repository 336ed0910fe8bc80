package com.cytavex.tools.requests;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Never lets the HTTP client follow a redirect, so that 3xx responses reach Request, which asks
 * its redirection listener.
 */
public class RequestNoRedirectHandler implements RedirectHandler {

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		throw new ProtocolException("redirects are not followed by the HTTP client");
	}
}
