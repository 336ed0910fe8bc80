package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the connectivity and device-idle broadcasts, turns the current network into a bearer
 * code and tells its listeners when that code changes.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	public static final int BEARER_NONE = 0;
	public static final int BEARER_WIFI = 1;
	public static final int BEARER_MOBILE = 2;
	public static final int BEARER_ETHERNET = 3;
	public static final int BEARER_OTHER = 4;

	public interface ConnectionChangeListener {
		/**
		 * @param bearerCode BEARER_NONE (0) when there is no usable network
		 */
		void onNewBearerCode(int bearerCode);
	}

	private static ConnectionChangeReceiver instance = null;

	private final CopyOnWriteArrayList<ConnectionChangeListener> listeners = new CopyOnWriteArrayList<ConnectionChangeListener>();
	private int lastBearerCode = -1;

	public static synchronized ConnectionChangeReceiver getInstance() {
		if (instance == null) {
			instance = new ConnectionChangeReceiver();
		}
		return instance;
	}

	public void registerListener(ConnectionChangeListener listener) {
		listeners.addIfAbsent(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int bearerCode = bearerCodeOf(context);
		synchronized (this) {
			if (bearerCode == lastBearerCode) {
				return;
			}
			lastBearerCode = bearerCode;
		}
		for (ConnectionChangeListener listener : listeners) {
			listener.onNewBearerCode(bearerCode);
		}
	}

	/**
	 * The bearer of the active network; BEARER_NONE when it is not connected or the device is
	 * idle (doze cuts the network).
	 */
	public static int bearerCodeOf(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (pm != null && pm.isDeviceIdleMode()) {
				return BEARER_NONE;
			}
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return BEARER_NONE;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return BEARER_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return BEARER_MOBILE;
			case ConnectivityManager.TYPE_ETHERNET:
				return BEARER_ETHERNET;
			default:
				return BEARER_OTHER;
		}
	}
}
