package com.cytavex.hss.downloads;

import com.cytavex.tools.requests.handlers.RequestErrors;

import java.io.Serializable;

/**
 * Why a download failed: the kind of request error and its message.
 */
public class HSSDownloadError implements Serializable {

	private static final long serialVersionUID = 1L;

	public RequestErrors type;
	public String extra;

	public HSSDownloadError(RequestErrors type, String extra) {
		this.type = type;
		this.extra = extra;
	}
}
