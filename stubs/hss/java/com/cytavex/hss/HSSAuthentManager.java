// Stand-in for the Cytavex SDK's device identity part (HSSAuthentManager), whose device
// fingerprinting is native. This one takes the device id from Settings.Secure.ANDROID_ID and
// describes the device from android.os.Build.
package com.cytavex.hss;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cytavex.hss.exceptions.DeviceIdUnavailableException;

import java.security.MessageDigest;

final class HSSAuthentManager {

	private static HSSAuthentManager instance = null;

	private final Context context;

	private HSSAuthentManager(Context context) {
		this.context = context;
	}

	static synchronized void initialize(Context context, HSSAgent agent) {
		if (instance == null) {
			instance = new HSSAuthentManager(context.getApplicationContext());
		}
	}

	static HSSAuthentManager getInstance() {
		return instance;
	}

	static HSSAuthentManager k() {
		return instance;
	}

	String getStoredDeviceId() throws DeviceIdUnavailableException {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.isEmpty()) {
			throw new DeviceIdUnavailableException("the device has no id");
		}
		return id;
	}

	String i() throws DeviceIdUnavailableException {
		return getStoredDeviceId();
	}

	/**
	 * @return SHA-256 of the device id in hex, or null when the device has no id
	 */
	String getHashedDeviceId() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(getStoredDeviceId().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	String getDeviceInfoString() {
		return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + Build.FINGERPRINT;
	}

	String j() {
		return getDeviceInfoString();
	}
}
