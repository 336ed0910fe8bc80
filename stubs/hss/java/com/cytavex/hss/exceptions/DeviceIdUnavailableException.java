// Stand-in for the Cytavex SDK exception thrown when the device identity cannot be read.
package com.cytavex.hss.exceptions;

public class DeviceIdUnavailableException extends Exception {

	public DeviceIdUnavailableException(String message) {
		super(message);
	}
}
