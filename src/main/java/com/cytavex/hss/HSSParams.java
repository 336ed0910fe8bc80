package com.cytavex.hss;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters an application gives HSSAgent.initialize (through HSSApplication.getHSSParams).
 */
public class HSSParams {

	/** Delete downloads whose rights have expired. */
	public boolean autoDeleteExpired = false;
	/** Pause downloads while a video plays. */
	public boolean pauseDownloadsWhenPlaying = false;
	/** Fetch optional component libraries at start rather than on first use. */
	public boolean downloadLibsRightAway = false;
	/** Let the SDK choose where downloads are saved. */
	public boolean autoSelectSaveLocation = false;
	/** Downloads that run at the same time; the others wait. */
	public int maxSimultaneousDownloads = 1;
	public boolean hssLogsEnabled = false;
	public boolean playerLogsEnabled = false;

	/** Raw resource of the trust store used for https requests. */
	public int certStoreResource = R.raw.truststore;
	/** Threads of the download request category. */
	public int downloadThreads = 2;
	/** Use Widevine L3 whatever the device offers. */
	public boolean forceWidevineL3 = false;
	/** Build.MODEL values for which Widevine L3 is used. */
	public List<String> modelsForcedWidevineL3 = new ArrayList<String>();

	/** Keep and reuse one MediaDrm object for Widevine. */
	public static boolean cacheMediaDrm = false;

	public HSSParams() {
	}
}
