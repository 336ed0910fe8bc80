package com.cytavex.tools.requests.exceptions;

/**
 * Thrown when the volume receiving a response has less free space than one read buffer.
 */
public class NotEnoughSpaceException extends Exception {

	public NotEnoughSpaceException(String message) {
		super(message);
	}
}
