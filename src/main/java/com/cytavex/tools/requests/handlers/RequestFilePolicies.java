package com.cytavex.tools.requests.handlers;

/**
 * What a request does with a file already present at its target path: OVERRIDE deletes it,
 * RESUME asks the server for the rest and appends it.
 */
public enum RequestFilePolicies {

	OVERRIDE, RESUME
}
