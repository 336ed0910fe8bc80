package com.cytavex.hss.listeners;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

/**
 * Hears the changes of every download of HSSDownloadManager. Calls come from the manager's
 * thread, in the order of the changes.
 */
public interface HSSDownloadListener {

	/**
	 * @param error null when the error was cleared
	 */
	void onDownloadErrorChanged(HSSDownload download, HSSDownloadError error);

	void onDownloadProgressChanged(HSSDownload download, long updateTimeMs, long downloadedBytes, double downloadRateBps);

	void onDownloadStateChanged(HSSDownload download, HSSDownloadState state);

	void onDownloadStatusChanged(HSSDownload download, HSSDownloadStatus status);
}
