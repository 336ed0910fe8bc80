/*
 * Tracks whether a network is up: the constructor reads the current bearer code and registers with
 * ConnectionChangeReceiver, whose callbacks overwrite that code, and isConnected compares it with
 * BEARER_NONE. getInstance and c return null until initialize has run.
 */
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.hss.receivers.ConnectionChangeReceiver;

/**
 * Knows whether the device has a usable network, from the bearer codes of
 * ConnectionChangeReceiver.
 */
public class HSSConnectionManager implements ConnectionChangeReceiver.ConnectionChangeListener {

	public static HSSConnectionManager sInstance = null;

	/**
	 * Volatile because onNewBearerCode writes it while isConnected may read it on other threads
	 * without a lock.
	 */
	private volatile int bearerCode;

	private HSSConnectionManager(Context context) {
		bearerCode = ConnectionChangeReceiver.bearerCodeOf(context);
		ConnectionChangeReceiver.getInstance().registerListener(this);
	}

	public static synchronized void initialize(Context context) {
		if (sInstance == null) {
			sInstance = new HSSConnectionManager(context.getApplicationContext());
		}
	}

	public static HSSConnectionManager getInstance() {
		return sInstance;
	}

	static HSSConnectionManager c() {
		return sInstance;
	}

	public boolean isConnected() {
		return bearerCode != ConnectionChangeReceiver.BEARER_NONE;
	}

	@Override
	public void onNewBearerCode(int bearerCode) {
		this.bearerCode = bearerCode;
	}
}
