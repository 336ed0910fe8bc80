// Stand-in for the Cytavex licence tool (the JNI face of the native liblgykeytool), which checks
// and installs an application's licence key. That tool cannot be had, so this one refuses every
// key and installs nothing.
package com.cytavex.tools.key;

import android.content.Context;

import java.io.InputStream;

public final class LgyKeyTool {

	private LgyKeyTool() {
	}

	/**
	 * @throws IllegalStateException always: no key is accepted
	 */
	public static void installFromStream(Context context, InputStream key) {
		throw new IllegalStateException("licence key refused: the licence tool is not available");
	}
}
