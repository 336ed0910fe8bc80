package com.cytavex.hss;

import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One download of HSSDownloadManager. The manager keeps it, with its extra, across restarts;
 * the setters save it at once.
 */
public class HSSDownload implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;
	final String url;

	volatile HSSDownloadState state = HSSDownloadState.WAITING;
	volatile HSSDownloadStatus status = HSSDownloadStatus.STATUS_INIT;
	volatile HSSDownloadError error = null;
	volatile float percentComplete = 0;
	/** Bytes stored so far. */
	volatile long size = 0;

	private volatile Serializable extra = null;
	private volatile String widevineLicenseUrl = null;
	private volatile String widevineCustomData = null;
	private volatile boolean retrieveLicenseLater = false;

	/** Folder of the download's files. */
	String directory = null;
	/** The file to play: the fetched file, or the stored manifest of a Smooth Streaming download. */
	String localFile = null;
	/** For a Smooth Streaming download, the playlists fetched (one per stream); null otherwise. */
	ArrayList<HSSDownloadPlaylist> playlists = null;
	/** Files to fetch; 0 until what the URL names is known. */
	int jobCount = 0;
	/** Index of the next file to fetch; files are fetched in order. */
	int nextJob = 0;
	/** Bytes of the files already fetched. */
	long completedBytes = 0;

	transient HSSDownloadManager manager;
	/** Id of the request running for this download, -1 when none. */
	transient int requestId = -1;
	/** The file being fetched, null while none is or while the manifest is read. */
	transient DownloadRequest job;
	/** Length of the job's file when its request started. */
	transient long jobResumeOffset;
	transient long lastProgressTime;
	transient long lastProgressBytes;

	HSSDownload(long id, String url, HSSDownloadManager manager) {
		this.id = id;
		this.url = url;
		this.manager = manager;
	}

	public long getId() {
		return id;
	}

	public HSSDownloadState getState() {
		return state;
	}

	public HSSDownloadStatus getStatus() {
		return status;
	}

	/**
	 * @return why the download failed, or null
	 */
	public HSSDownloadError getError() {
		return error;
	}

	/**
	 * @return 0 to 100
	 */
	public float getPercentComplete() {
		return percentComplete;
	}

	/**
	 * @return bytes stored so far
	 */
	public long getSize() {
		return size;
	}

	/**
	 * End of the offline rights of the download, in ms since the epoch, 0 when no licence is
	 * stored with it. Downloads store no licence, so there are none.
	 */
	public long getRights() {
		return 0;
	}

	/**
	 * @return the file to play, null until it is known
	 */
	public String getLocalPath() {
		return localFile;
	}

	public Serializable getSerializableExtra() {
		return extra;
	}

	/**
	 * Stores an application object with the download; it is saved with it.
	 */
	public void setSerializableExtra(Serializable extra) {
		this.extra = extra;
		save();
	}

	public void setWidevineLicenseUrl(String url) {
		widevineLicenseUrl = url;
		save();
	}

	public void setWidevineCustomData(String customData) {
		widevineCustomData = customData;
		save();
	}

	public void setRetrieveLicenseLater(boolean later) {
		retrieveLicenseLater = later;
		save();
	}

	private void save() {
		HSSDownloadManager m = manager;
		if (m != null) {
			m.onDownloadChanged(this);
		}
	}
}
