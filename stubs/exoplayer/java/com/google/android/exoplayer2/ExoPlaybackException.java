// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ExoPlaybackException: an error type
// and, for source errors, the IOException behind it.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;

    public final int type;

    ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
