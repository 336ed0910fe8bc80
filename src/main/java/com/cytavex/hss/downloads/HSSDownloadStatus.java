package com.cytavex.hss.downloads;

/**
 * What a download is doing: created (INIT), reading what its URL names (RETRIEVING_INFOS),
 * fetching its files (DOWNLOADING), completing (FINISHING), complete (FINISHED).
 */
public enum HSSDownloadStatus {

	STATUS_INIT, STATUS_RETRIEVING_INFOS, STATUS_DOWNLOADING, STATUS_FINISHING, STATUS_FINISHED
}
