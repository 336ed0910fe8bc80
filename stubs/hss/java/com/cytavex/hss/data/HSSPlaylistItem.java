// Stand-in for an item of the Cytavex player's playlist: a stream URL with its licence data, or
// an offline download.
package com.cytavex.hss.data;

import java.util.HashMap;
import java.util.Map;

public class HSSPlaylistItem {

	private final String url;
	private final long downloadId;
	private final HashMap<String, String> licenseHeaders = new HashMap<String, String>();
	private String widevineLicenseUrl = null;
	private int startPosition = 0;
	private int bonusDRMTime = 0;

	private HSSPlaylistItem(String url, long downloadId) {
		this.url = url;
		this.downloadId = downloadId;
	}

	public static HSSPlaylistItem createWithUrl(String url) {
		return new HSSPlaylistItem(url, -1);
	}

	/**
	 * An item playing a download of HSSDownloadManager.
	 */
	public static HSSPlaylistItem createWithDownloadId(long downloadId) {
		return new HSSPlaylistItem(null, downloadId);
	}

	/**
	 * @return the stream URL, null for a download item
	 */
	public String url() {
		return url;
	}

	/**
	 * @return the download id, -1 for a stream item
	 */
	public long downloadId() {
		return downloadId;
	}

	public void setWidevineLicenseUrl(String url) {
		widevineLicenseUrl = url;
	}

	/**
	 * A header sent with the licence requests of this item.
	 */
	public void addLicenseHeader(String name, String value) {
		licenseHeaders.put(name, value);
	}

	public Map<String, String> allHeaders() {
		return new HashMap<String, String>(licenseHeaders);
	}

	/**
	 * @param positionMs where playback starts, in milliseconds
	 */
	public void setStartPosition(int positionMs) {
		startPosition = positionMs;
	}

	public int startPosition() {
		return startPosition;
	}

	/**
	 * @param bonusMs time a licence may be used past its end, in milliseconds
	 */
	public void setBonusDRMTime(int bonusMs) {
		bonusDRMTime = bonusMs;
	}
}
