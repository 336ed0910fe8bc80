// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.MappingTrackSelector:
// it keeps the mapping of the player's renderers to track groups once the player has prepared.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {

    private MappedTrackInfo currentMappedTrackInfo;

    /** Null until the player has prepared its media. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * Called by the player when it has prepared. Nothing is decoded, so each renderer gets an
     * empty track group array.
     */
    public final void selectTracks(int[] rendererTypes) {
        TrackGroupArray[] trackGroups = new TrackGroupArray[rendererTypes.length];
        for (int i = 0; i < trackGroups.length; i++) {
            trackGroups[i] = new TrackGroupArray();
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTypes, trackGroups);
    }

    public static final class MappedTrackInfo {

        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        private static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private final int[] rendererTypes;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(int[] rendererTypes, TrackGroupArray[] trackGroups) {
            this.rendererTypes = rendererTypes;
            this.trackGroups = trackGroups;
        }

        public int getRendererCount() {
            return rendererTypes.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** NO_TRACKS unless some renderer of this track type has track groups. */
        public int getTypeSupport(int trackType) {
            for (int i = 0; i < rendererTypes.length; i++) {
                if (rendererTypes[i] == trackType && trackGroups[i].length > 0) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }
}
