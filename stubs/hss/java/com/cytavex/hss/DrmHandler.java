// Stand-in for the Cytavex SDK's DRM handler type (the DRM engine HSSAgent holds). HSSAgent only
// keeps a reference, so the stand-in declares nothing.
package com.cytavex.hss;

interface DrmHandler {
}
