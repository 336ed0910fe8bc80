package com.cytavex.hss;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's clock. It reads the system clock; a server date given by a checkin is only compared
 * with it and logged.
 */
final class HSSClockManager {

	private static HSSClockManager instance = null;

	private String timeServerUrl = null;
	private int resyncPeriod = 0;
	private int failedResyncPeriod = 0;

	private HSSClockManager() {
	}

	static synchronized void initialize() {
		if (instance == null) {
			instance = new HSSClockManager();
		}
	}

	static HSSClockManager getInstance() {
		return instance;
	}

	static HSSClockManager d() {
		return instance;
	}

	/**
	 * @return now, in milliseconds since the epoch
	 */
	long c() {
		return System.currentTimeMillis();
	}

	long getTime() {
		return c();
	}

	Date getDate() {
		return new Date(c());
	}

	/**
	 * Time server settings sent by the checkin server.
	 */
	synchronized void a(String url, int resyncPeriod, int failedResyncPeriod) {
		this.timeServerUrl = url;
		this.resyncPeriod = resyncPeriod;
		this.failedResyncPeriod = failedResyncPeriod;
		HSSLog.d("HSSClockManager", "time server: " + url + ", resync period " + resyncPeriod + " s, after failure " + failedResyncPeriod + " s");
	}

	/**
	 * Compares the date of an HTTP Date header with the system clock.
	 */
	void a(String httpDate) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			long serverTime = format.parse(httpDate).getTime();
			HSSLog.d("HSSClockManager", "server date " + httpDate + " differs from the system clock by " + (serverTime - c()) + " ms");
		} catch (ParseException e) {
			HSSLog.w("HSSClockManager", "could not read the date " + httpDate);
		}
	}

	/**
	 * The clock is the system clock, so there is nothing to fetch.
	 */
	synchronized void resync() {
		HSSLog.d("HSSClockManager", "resync: the clock follows the system clock (time server " + timeServerUrl + ")");
	}
}
