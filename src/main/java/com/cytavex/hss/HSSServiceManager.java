package com.cytavex.hss;

import com.cytavex.hss.data.HSSError;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the HSS service (catalogue, tokens). No HSS service is configured for this
 * application, so every call is answered with an HSSError.
 */
public class HSSServiceManager {

	private static HSSServiceManager instance = null;

	private final CopyOnWriteArrayList<HSSServiceListener> listeners = new CopyOnWriteArrayList<HSSServiceListener>();

	private HSSServiceManager() {
	}

	public static synchronized HSSServiceManager getInstance() {
		if (instance == null) {
			instance = new HSSServiceManager();
		}
		return instance;
	}

	public void registerListener(HSSServiceListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void unregisterListener(HSSServiceListener listener) {
		listeners.remove(listener);
	}

	public void getCatalog() {
		for (HSSServiceListener listener : listeners) {
			listener.onCatalogReceived(null, new HSSError());
		}
	}

	public void getTokenForContent(String contentId, String deviceId, String firstName, String lastName, String email, String company, String extra) {
		for (HSSServiceListener listener : listeners) {
			listener.onHSSTokenReceived(contentId, null, new HSSError());
		}
	}
}
