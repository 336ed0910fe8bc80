package com.cytavex.tools.requests.listeners;

/**
 * Asked before a request follows a redirect.
 */
public interface IRequestRedirectionListener {

	/**
	 * @param redirectCount redirects already followed by this request
	 * @return true to follow the redirect to url, false to end the request with
	 *         RequestErrors.REDIRECTION_CANCELLED
	 */
	boolean onRedirectionPossible(int requestId, int redirectCount, String url);
}
