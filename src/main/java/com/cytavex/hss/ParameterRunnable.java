package com.cytavex.hss;

/**
 * A callback that receives one value, for example the response of a license request (a byte[],
 * or null when the request failed).
 */
public interface ParameterRunnable {

	void run(Object parameter);
}
