package com.cytavex.hss.downloads;

/**
 * Where a download is in the queue: WAITING for a free slot or a network (or failed, with an
 * error), RUNNING, PAUSED by the application, or DONE.
 */
public enum HSSDownloadState {

	WAITING, RUNNING, PAUSED, DONE
}
