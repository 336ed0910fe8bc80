// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.BehindLiveWindowException (a
// type the app looks for in an error's causes).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
