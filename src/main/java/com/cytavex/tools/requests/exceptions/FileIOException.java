package com.cytavex.tools.requests.exceptions;

/**
 * Thrown when the file receiving a response cannot be created or written although the volume
 * still has room.
 */
public class FileIOException extends Exception {

	public FileIOException(String message) {
		super(message);
	}
}
