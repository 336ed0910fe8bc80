/*
 * Callbacks for the results of HSSServiceManager calls; each result comes with an HSSError
 * alongside its values.
 */
package com.cytavex.hss;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Movie;

import java.util.List;

/**
 * Results of the HSS service calls of HSSServiceManager.
 */
public interface HSSServiceListener {

	void onActivateDeviceResult(int result, HSSError error, String[] devices, String message);

	/**
	 * HSSServiceManager.getCatalog calls this on every registered listener with a null list and a
	 * new HSSError.
	 */
	void onCatalogReceived(List<Movie> movies, HSSError error);

	void onDeactivateAndActivateDeviceResult(int result, HSSError error, String[] devices, String message);

	void onDeactivateDeviceResult(int result, HSSError error, String message);

	/**
	 * getTokenForContent passes back the content id it was given, a null token and a new HSSError.
	 */
	void onHSSTokenReceived(String contentId, String token, HSSError error);

	void onHeartBitComplete(long time, int result, HSSError error, String message);

	void onRegisterDeviceResult(int result, HSSError error);
}
