// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.DefaultRenderersFactory. Nothing is
// rendered, so it only takes the context.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
