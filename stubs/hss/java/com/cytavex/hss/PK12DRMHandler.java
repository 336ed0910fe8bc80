// Stand-in for the Cytavex SDK's DRM engine (PK12DRMHandler), which needs native DRM agents that
// cannot be had. It is created once, as HSSAgent does, and does nothing else.
package com.cytavex.hss;

import android.content.Context;

final class PK12DRMHandler implements DrmHandler {

	private static PK12DRMHandler instance = null;

	private PK12DRMHandler() {
	}

	static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new PK12DRMHandler();
		}
	}

	static PK12DRMHandler getInstance() {
		return instance;
	}
}
