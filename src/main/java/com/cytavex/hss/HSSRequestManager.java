package com.cytavex.hss;

/**
 * Requests to the HSS service. Only its creation is used.
 */
public class HSSRequestManager {

	private static HSSRequestManager instance = null;

	private HSSRequestManager() {
	}

	static synchronized void initialize(HSSAgent agent) {
		if (instance == null) {
			instance = new HSSRequestManager();
		}
	}

	public static HSSRequestManager getInstance() {
		return instance;
	}
}
