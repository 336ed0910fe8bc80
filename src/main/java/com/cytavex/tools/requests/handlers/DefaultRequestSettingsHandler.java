/*
 * Builds the HTTP configuration used by the request library. The constructor picks a process-wide
 * user agent and registers two socket factories: a plain one for http on port 80, and a TLS one
 * for https on port 443 that is seeded with a keystore loaded from a raw resource. It wraps both
 * in a thread-safe connection manager. getHttpParams builds the timeouts and user agent once; the
 * connection manager and the lazily created DefaultHttpClient share the result. The other
 * overrides return fixed policy values, and the credentials provider stays null unless
 * setCredentials or a subclass sets it.
 */
package com.cytavex.tools.requests.handlers;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.cytavex.hss.HSSLog;
import com.cytavex.hss.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DefaultRequestSettingsHandler extends RequestSettingsHandler {

	private static final String LOG_TAG = "DefaultRequestSettingsHandler";

	/**
	 * Static, so one value is shared by every instance; the first constructor that finds its own
	 * process running sets it, and setUserAgent replaces it for all instances.
	 */
	private static String userAgent = null;

	/**
	 * Both timeouts are in milliseconds as HttpConnectionParams reads them: 10 s to connect and 20
	 * s of socket inactivity.
	 */
	public static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
	public static final int DEFAULT_SOCKET_TIMEOUT = 20000;
	public static final int DEFAULT_RETRY_COUNT = 3;

	private HttpParams httpParams;
	private ThreadSafeClientConnManager connectionManager = null;
	protected BasicCookieStore mBasicCookieStore = null;
	protected CredentialsProvider mCredentialsProvider = null;

	private DefaultHttpClient httpClient = null;

	public DefaultRequestSettingsHandler(Context context, int customMaxConnections) {
		super();

		// The process lookup runs only while userAgent is still null. If this app's process is not
		// found in the running list, userAgent stays null and the next construction tries again.
		if (userAgent == null) {
			// set default user agent
			boolean alive = false;

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
			if (appList != null) {
				for (RunningAppProcessInfo appInfo : appList) {
					// A process counts only when both its pid and its name match, so a secondary
					// process whose name differs from the package name leaves alive false.
					if (appInfo.pid == Process.myPid() && appInfo.processName.equals(context.getPackageName())) {
						// we are alive !
						alive = true;
						break;
					}
				}
			}
			if (alive) {
				// Falls back to the fixed library string when the http.agent system property is
				// unset.
				userAgent = System.getProperty("http.agent");
				if (userAgent == null) {
					userAgent = "IDVIU/RequestManagementLibrary";
				}
			}
		}

		SchemeRegistry registry = new SchemeRegistry();

		SocketFactory plainSocketFactory = new LgyPlainSocketFactory();

		registry.register(new Scheme("http", plainSocketFactory, 80));

		// If the keystore cannot be created or loaded, the exception is only logged, and
		// trustStore, which is null or not loaded, still goes to TlsSniSocketFactory below.
		KeyStore trustStore = null;
		InputStream trustStoreInputStream = null;
		try {
			trustStore = KeyStore.getInstance("BKS");
			trustStoreInputStream = context.getResources().openRawResource(R.raw.truststore);
			trustStore.load(trustStoreInputStream, "idviu2015".toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			HSSLog.e(LOG_TAG, "Could not load CA keystore");
		} finally {
			// Closing happens in finally so the resource stream is released whether loading
			// succeeded or not; errors from close are ignored.
			if (trustStoreInputStream != null) {
				try {
					trustStoreInputStream.close();
				} catch (Exception e) {
				}
			}
		}

		LayeredSocketFactory httpsf = new TlsSniSocketFactory(trustStore);
		registry.register(new Scheme("https", httpsf, 443));

		// getHttpParams runs here, so the params capture the userAgent chosen above, and a later
		// setUserAgent call does not change params that are already built. Overrides of the
		// timeout or user-agent getters run at this point too, before any subclass fields are
		// initialised.
		connectionManager = new ThreadSafeClientConnManager(getHttpParams(), registry);

	}

	@Override
	public ClientConnectionManager getClientConnectionManager() {
		return connectionManager;
	}

	/**
	 * @return the httpCookieStore
	 */
	@Override
	public CookieStore getCookieStore() {
		return mBasicCookieStore;
	}

	/**
	 * @return the customCredentials
	 */
	@Override
	public CredentialsProvider getCredentials() {
		return mCredentialsProvider;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getDataDirPath()
	 */
	@Override
	public String getDataDirPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getExistingFilePolicy()
	 */
	@Override
	public RequestFilePolicies getExistingFilePolicy() {
		return RequestFilePolicies.RESUME;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getHttpClient()
	 */
	@Override
	public DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			// Created on first call and reused afterwards, sharing the connection manager and
			// params built in the constructor.
			httpClient = new DefaultHttpClient(getClientConnectionManager(), getHttpParams());
		}
		return httpClient;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getHttpParams()
	 */
	@Override
	public synchronized HttpParams getHttpParams() {
		// Built only once, under the instance lock. In practice the constructor makes the first
		// call, so later calls always return that same object.
		if (httpParams == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeout());
			HttpConnectionParams.setSoTimeout(params, getSocketTimeout());
			HttpProtocolParams.setUserAgent(params, getUserAgent());

			httpParams = params;
		}
		return httpParams;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getUserAgent()
	 */
	@Override
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Set a basic credentials based on user/password pair
	 * 
	 * @param user
	 *            The username / login
	 * @param password
	 *            The password
	 */
	public void setCredentials(String user, String password) {
		// Each call replaces the previous provider. The single username/password pair applies to
		// any host and any port.
		mCredentialsProvider = new BasicCredentialsProvider();
		mCredentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(user, password));
	}

	public void setUserAgent(String s) {
		userAgent = s;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getBufferSize()
	 */
	@Override
	public int getBufferSize() {
		// 1024 * 28 = 28672 bytes.
		return 1024 * 28;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getConnectionTimeout()
	 */
	@Override
	public int getConnectionTimeout() {
		return DEFAULT_CONNECTION_TIMEOUT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getContentOnError()
	 */
	@Override
	public boolean getContentOnError() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getCustomHeaders()
	 */
	@Override
	public HashMap<String, String> getCustomHeaders() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cytavex.tools.requests.handlers.RequestSettingsHandler#getDataProcessor(java.lang.String)
	 */
	@Override
	public DataProcessor getDataProcessor(String url) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getRetryCount()
	 */
	@Override
	public int getRetryCount() {
		return DEFAULT_RETRY_COUNT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#getSocketTimeout()
	 */
	@Override
	public int getSocketTimeout() {
		return DEFAULT_SOCKET_TIMEOUT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#isProgressListenerEnabled()
	 */
	@Override
	public boolean isProgressListenerEnabled() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#isRedirectListenerEnabled()
	 */
	@Override
	public boolean isRedirectListenerEnabled() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#keepDataInMemory()
	 */
	@Override
	public boolean keepDataInMemory() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cytavex.tools.requests.handlers.RequestSettingsHandler#processDataOnTheFly(java.lang
	 * .String)
	 */
	@Override
	public boolean processDataOnTheFly(String key) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#saveCookies()
	 */
	@Override
	public void saveCookies() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cytavex.tools.requests.handlers.RequestSettingsHandler#shouldEnsureSpaceBeforeStarting()
	 */
	@Override
	public boolean shouldEnsureSpaceBeforeStarting() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cytavex.tools.requests.handlers.RequestSettingsHandler#useCookieStore()
	 */
	@Override
	public boolean useCookieStore() {
		return false;
	}

}
