package com.cytavex.hss;

import android.content.Context;
import android.os.Build;

import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.security.CryptoManager;

import java.io.File;

/**
 * Feature settings that override the licence's own flags: a key present in settings wins, a
 * missing key leaves the licence flag in force. The settings are read from the SDK's store.
 */
final class FeatureFlags {

	static final String STORE_FILE = "HSSFeatureFlags";
	static final String KEY_ROOT_ALLOWED = "fp_root_allowed";

	private static FeatureFlags instance = null;

	final PrefFile settings;

	private FeatureFlags(PrefFile settings) {
		this.settings = settings;
	}

	static synchronized void init(Context context, HSSAgent agent) {
		if (instance != null) {
			return;
		}
		PrefFile settings;
		try {
			settings = new PrefFile(CryptoManager.getInstance().loadFile(STORE_FILE, false));
		} catch (Exception e) {
			settings = new PrefFile();
		}
		instance = new FeatureFlags(settings);
	}

	static FeatureFlags getInstance() {
		return instance;
	}

	boolean isRootAllowed() {
		if (settings.hasKey(KEY_ROOT_ALLOWED)) {
			return settings.getValueBool(KEY_ROOT_ALLOWED, false);
		}
		return HSSAgent.isNativeRootAllowed();
	}

	/**
	 * Looks for signs of a rooted device (test-keys build, an su binary).
	 *
	 * @param callback when not null, receives Boolean.TRUE when the device is rooted and root is
	 *                 not allowed
	 * @return true when the device is rooted
	 */
	boolean checkRootAllowed(ParameterRunnable callback) {
		boolean rooted = Build.TAGS != null && Build.TAGS.contains("test-keys");
		String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
		for (String path : suPaths) {
			if (new File(path).exists()) {
				rooted = true;
			}
		}
		if (callback != null) {
			callback.run(Boolean.valueOf(rooted && !isRootAllowed()));
		}
		return rooted;
	}
}
