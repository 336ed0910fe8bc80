package com.cytavex.tools.requests;

import android.content.Context;

import com.cytavex.hss.HSSDefaultRequestSettings;
import com.cytavex.tools.requests.handlers.RequestCategoryHandler;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.handlers.RequestSettingsHandler;
import com.cytavex.tools.requests.listeners.IRequestListener;
import com.cytavex.tools.requests.listeners.IRequestProgressListener;
import com.cytavex.tools.requests.listeners.IRequestRedirectionListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.requests.threads.RequestExecutorService;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;

/**
 * Queue of HTTP requests. Each request runs on the thread pool of its category and every
 * registered listener hears every request's start, completion and error; listeners filter by id.
 * Listeners are called on the request's thread while the Request's monitor is held.
 */
public class RequestManager implements IRequestListener, IRequestRedirectionListener {

	private static final String LOG_TAG = "RequestManager";

	/**
	 * Redirects one request may follow before it ends with REDIRECTION_CANCELLED.
	 */
	private static final int MAX_REDIRECTS = 10;

	private static RequestManager instance = null;

	private final RequestSettingsHandler defaultSettings;
	private RequestCategoryHandler categoryHandler = null;
	private RequestExecutorService executorService = null;

	private final ConcurrentHashMap<Integer, Request> activeRequests = new ConcurrentHashMap<Integer, Request>();
	private final CopyOnWriteArrayList<IRequestStateChangeListener> listeners = new CopyOnWriteArrayList<IRequestStateChangeListener>();
	private final CopyOnWriteArrayList<IRequestStateChangeListener2> listeners2 = new CopyOnWriteArrayList<IRequestStateChangeListener2>();

	private RequestManager(Context context) {
		// Responses are kept in memory and cookies live as long as this manager.
		defaultSettings = new HSSDefaultRequestSettings(context, 0);
	}

	/**
	 * Creates the manager once. The trust store of https requests is the raw resource that
	 * DefaultRequestSettingsHandler loads (R.raw.truststore), which is also the default of
	 * HSSParams.certStoreResource.
	 */
	public static synchronized void initialize(Context context, int certStoreResource) {
		if (instance == null) {
			instance = new RequestManager(context.getApplicationContext());
		}
	}

	public static RequestManager getInstance() {
		return instance;
	}

	/**
	 * Replaces the thread pools by one pool per category of handler. Requests already queued in the
	 * old pools still run.
	 */
	public synchronized void setCategoryHandler(RequestCategoryHandler handler) {
		if (executorService != null) {
			executorService.shutdown();
		}
		categoryHandler = handler;
		executorService = new RequestExecutorService(handler);
	}

	public void registerStateChangeListener(IRequestStateChangeListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void registerStateChangeListener(IRequestStateChangeListener2 listener) {
		listeners2.addIfAbsent(listener);
	}

	/**
	 * Queues a request of category 0 with the default settings.
	 *
	 * @param type one of Request.HTTP_*_REQUEST
	 * @return the request id
	 */
	public int addRequest(String name, String url, int type, byte[] data) {
		return addRequest(name, url, type, data, 0, null);
	}

	public int addRequest(String name, String url, int type, byte[] data, int categoryId, HashMap<String, String> headers) {
		return addRequest(name, url, type, data, categoryId, headers, defaultSettings, null);
	}

	/**
	 * Queues a request with its own settings (for example a file target) and progress listener.
	 */
	public int addRequest(String name, String url, int type, byte[] data, int categoryId, HashMap<String, String> headers,
			RequestSettingsHandler settings, IRequestProgressListener progressListener) {
		RequestExecutorService executor;
		RequestCategory category = null;
		synchronized (this) {
			if (executorService == null) {
				throw new IllegalStateException("RequestManager has no category handler");
			}
			executor = executorService;
			for (RequestCategory c : categoryHandler.getCategories()) {
				if (c.getId() == categoryId) {
					category = c;
					break;
				}
			}
		}
		if (category == null) {
			throw new IllegalArgumentException("unknown request category " + categoryId);
		}
		Request request = new Request(name, url, type, data, category, settings, this,
				settings.isRedirectListenerEnabled() ? this : null, progressListener, headers);
		activeRequests.put(request.getId(), request);
		RQMLog.d(LOG_TAG, "adding request " + request.getId() + " for " + url);
		executor.addRequest(request);
		return request.getId();
	}

	/**
	 * Stops a queued or running request. Listeners hear it as an error RequestErrors.CANCELLED.
	 *
	 * @return false when no such request is queued or running
	 */
	public boolean cancelRequest(int id) {
		Request request = activeRequests.get(id);
		if (request == null) {
			return false;
		}
		request.cancel(true);
		RequestExecutorService executor;
		synchronized (this) {
			executor = executorService;
		}
		if (executor != null) {
			executor.cancelRequest(id, false);
		}
		return true;
	}

	@Override
	public boolean onRedirectionPossible(int requestId, int redirectCount, String url) {
		return redirectCount < MAX_REDIRECTS;
	}

	@Override
	public void onRequestStateChanged(Request request, int status) {
		int id = request.getId();
		switch (status) {
			case Request.STATUS_RUNNING:
				for (IRequestStateChangeListener l : listeners) {
					l.onRequestStarted(id, request.getUrl());
				}
				for (IRequestStateChangeListener2 l : listeners2) {
					l.onRequestStarted(id, request.getUrl());
				}
				break;
			case Request.STATUS_COMPLETE: {
				activeRequests.remove(id);
				Header[] headers = request.getResponseHeaders();
				String contentType = null;
				if (headers != null) {
					for (Header header : headers) {
						if ("Content-Type".equalsIgnoreCase(header.getName())) {
							contentType = header.getValue();
							break;
						}
					}
				}
				for (IRequestStateChangeListener l : listeners) {
					l.onRequestComplete(id, request.getResponseBytes(), request.getUrl(), headers);
				}
				for (IRequestStateChangeListener2 l : listeners2) {
					l.onRequestComplete(id, request.getResponseBytes(), contentType, headers, request);
				}
				break;
			}
			case Request.STATUS_ERROR:
			case Request.STATUS_CANCELLED: {
				activeRequests.remove(id);
				RequestErrors error = status == Request.STATUS_CANCELLED ? RequestErrors.CANCELLED : request.getRequestError();
				String message = status == Request.STATUS_CANCELLED ? "cancelled" : request.getRequestErrorMessage();
				Header[] headers = request.getResponseHeaders();
				for (IRequestStateChangeListener l : listeners) {
					l.onRequestError(id, error, request.getUrl(), request.getResponseBytes(), headers);
				}
				for (IRequestStateChangeListener2 l : listeners2) {
					l.onRequestError(id, error, message, request.getResponseBytes(), headers, request);
				}
				break;
			}
			default:
				break;
		}
	}
}
