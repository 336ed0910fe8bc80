package com.cytavex.hss;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;

import com.cytavex.hss.handlers.HSSSecurityHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class HSSApplication extends Application {

	/**
	 * Called after HSS is initialized
	 */
	public abstract void onHSSInitialized();

	/**
	 * Called if initialization failed. see HSSAgent.getInitializeFailedReason
	 * for code
	 */
	public abstract void onHSSInitializeFailed(int code);

	/**
	 * Returns the license of the application.
	 * 
	 * @return license of the application
	 */
	public abstract byte[] getLicense();

	/**
	 * Provide the HSSApp with the security handler.
	 * 
	 * @return the previously declared and instantiated custom version of the
	 *         HSSSecurityHandler interface
	 */
	public abstract HSSSecurityHandler getHSSSecurityHandler();

	/**
	 * provides a set of parameters to HSS
	 * 
	 * @return HSSParams
	 */
	public abstract HSSParams getHSSParams();

	public void hintOnListeningToDownloads(boolean enabled) {
	}

	@Override
	public void onCreate() {

		// called one time when the app is first created
		super.onCreate();

		// Only the process named after the package initializes HSS. Unlike HSSAgent.isMainProcess,
		// a null process list here means HSS is not initialized.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		boolean isMain = false;
		if (procInfos != null) {
			for (RunningAppProcessInfo processInfo: procInfos) {
				if (processInfo.pid == android.os.Process.myPid()) {
					if (processInfo.processName.equals(getPackageName())) {
						isMain = true;
						break;
					}
				}
			}
		}
		if (!isMain) {
			// do not initialize HSS
			return;
		}

		// get license

		byte[] license = getLicense();
		// A null license falls back to the asset "application.key". If reading fails, license
		// stays null, and HSSAgent.initialize then reports failure.
		if (license == null) {
			// we try to fetch an asset called application.key
			InputStream is = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			int ret = 0;
			try {
				is = getAssets().open("application.key");
				// read returns -1 at end of stream. A 300-byte key is read as chunks of 128, 128
				// and 44.
				while ((ret = is.read(buffer)) > 0) {
					baos.write(buffer, 0, ret);
				}
				license =  baos.toByteArray();
			}
			catch (Exception e) {
			}
			finally{
				if (is != null)
					try {
						is.close();
					} catch (Exception e2) {
					}
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Exactly one of the two callbacks runs. On failure the code comes from
		// HSSAgent.getInitializeFailedReason.
		if (HSSAgent.initialize(this, getHSSParams(), getHSSSecurityHandler(), license)) {
			onHSSInitialized();
		}
		else {
			onHSSInitializeFailed(HSSAgent.getInitializeFailedReason());
		}
	}

	@Override
	public void onTerminate() {
		// this should only be called in development mode (emulator things,
		// pretty much)
		super.onTerminate();
	}
}
