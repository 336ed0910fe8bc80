package com.cytavex.tools.requests.handlers;

import java.util.HashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Everything a Request asks about how to run: the HTTP client, where and how the response is
 * kept, cookies, headers, retries and buffer size.
 */
public abstract class RequestSettingsHandler {

	public RequestSettingsHandler() {
	}

	public abstract ClientConnectionManager getClientConnectionManager();

	public abstract CookieStore getCookieStore();

	public abstract CredentialsProvider getCredentials();

	/**
	 * Folder of the files receiving responses when data is not kept in memory. A request's file is
	 * this folder plus its name.
	 */
	public abstract String getDataDirPath();

	public abstract RequestFilePolicies getExistingFilePolicy();

	public abstract DefaultHttpClient getHttpClient();

	public abstract HttpParams getHttpParams();

	public abstract String getUserAgent();

	public abstract int getBufferSize();

	public abstract int getConnectionTimeout();

	/**
	 * Whether the body of an error response is read.
	 */
	public abstract boolean getContentOnError();

	/**
	 * Headers added to every request, or null.
	 */
	public abstract HashMap<String, String> getCustomHeaders();

	public abstract DataProcessor getDataProcessor(String requestName);

	/**
	 * Number of attempts a request makes before it ends in error.
	 */
	public abstract int getRetryCount();

	public abstract int getSocketTimeout();

	public abstract boolean isProgressListenerEnabled();

	public abstract boolean isRedirectListenerEnabled();

	public abstract boolean keepDataInMemory();

	public abstract boolean processDataOnTheFly(String requestName);

	public abstract void saveCookies();

	public abstract boolean shouldEnsureSpaceBeforeStarting();

	public abstract boolean useCookieStore();
}
