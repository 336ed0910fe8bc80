package com.cytavex.hss;

/**
 * Account of the HSS service. Only its instance is used.
 */
public class HSSAccountManager {

	private static HSSAccountManager instance = null;

	private HSSAccountManager() {
	}

	public static synchronized HSSAccountManager getInstance() {
		if (instance == null) {
			instance = new HSSAccountManager();
		}
		return instance;
	}
}
