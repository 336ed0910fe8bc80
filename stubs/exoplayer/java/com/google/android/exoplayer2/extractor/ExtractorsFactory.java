// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.extractor.ExtractorsFactory (a type
// only: nothing is extracted).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
