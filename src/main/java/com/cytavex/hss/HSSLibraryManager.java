package com.cytavex.hss;

/**
 * State of the SDK's component libraries. A checkin that answers "blocked" revokes them.
 */
final class HSSLibraryManager {

	private static HSSLibraryManager instance = null;

	private final boolean downloadLibsRightAway;
	private volatile boolean revoked = false;

	private HSSLibraryManager(HSSParams params) {
		downloadLibsRightAway = params.downloadLibsRightAway;
	}

	static synchronized void initialize(HSSAgent agent, HSSParams params) {
		if (instance == null) {
			instance = new HSSLibraryManager(params);
		}
	}

	static HSSLibraryManager getInstance() {
		return instance;
	}

	/**
	 * Revokes the libraries after the checkin server blocked this application.
	 */
	void c() {
		revoked = true;
		HSSLog.w("HSSLibraryManager", "libraries revoked by checkin (download right away: " + downloadLibsRightAway + ")");
	}
}
