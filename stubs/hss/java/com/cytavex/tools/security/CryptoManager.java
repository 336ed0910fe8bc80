// Stand-in for the Cytavex encrypted file store (CryptoManager), whose encryption and APK
// signature check live in native code that cannot be had. This one keeps the SDK's files in a
// plain folder, unencrypted, and vouches for nothing.
package com.cytavex.tools.security;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class CryptoManager {

	private static final String PREVIOUS_SUFFIX = ".previous";

	private static CryptoManager instance = null;

	private final File folder;

	private CryptoManager(File folder) {
		this.folder = folder;
	}

	/**
	 * Opens the store in folder dir, creating it if needed.
	 *
	 * @throws IllegalStateException when the folder cannot be created
	 */
	public static synchronized void initialize(Context context, String dir) {
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IllegalStateException("could not create the store folder " + dir);
		}
		instance = new CryptoManager(folder);
	}

	public static CryptoManager getInstance() {
		return instance;
	}

	public synchronized boolean hasEncryptedFile(String name) throws IOException {
		return fileOf(name).exists();
	}

	/**
	 * @param previous false for the file as last saved, true for the version saved before it
	 */
	public synchronized byte[] loadFile(String name, boolean previous) throws IOException {
		File file = previous ? new File(fileOf(name).getPath() + PREVIOUS_SUFFIX) : fileOf(name);
		if (!file.exists()) {
			throw new FileNotFoundException(name);
		}
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}

	/**
	 * Saves data under name; the version it replaces stays readable with loadFile(name, true).
	 */
	public synchronized void saveFile(byte[] data, String name) throws IOException {
		File file = fileOf(name);
		if (file.exists()) {
			File previous = new File(file.getPath() + PREVIOUS_SUFFIX);
			previous.delete();
			file.renameTo(previous);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public synchronized void deleteEncryptedFile(String name) throws IOException {
		File file = fileOf(name);
		file.delete();
		new File(file.getPath() + PREVIOUS_SUFFIX).delete();
	}

	/** Names may hold any character ("wdv:" + Base64), so they are URL-encoded. */
	private File fileOf(String name) throws UnsupportedEncodingException {
		return new File(folder, URLEncoder.encode(name, "UTF-8"));
	}
}
