// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.MappingTrackSelector:
// once the player has prepared, it maps the media's track groups to the player's renderers, and it
// gives the player the selection its subclass makes from them.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;

public abstract class MappingTrackSelector {

    private MappedTrackInfo currentMappedTrackInfo;

    /** Null until the player has prepared its media. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Called by the player when it has prepared: each renderer gets the track groups of its type. */
    public final void selectTracks(int[] rendererTypes, TrackGroupArray mediaTrackGroups) {
        TrackGroupArray[] trackGroups = new TrackGroupArray[rendererTypes.length];
        for (int i = 0; i < trackGroups.length; i++) {
            ArrayList<TrackGroup> mapped = new ArrayList<>();
            for (int g = 0; g < mediaTrackGroups.length; g++) {
                if (mediaTrackGroups.get(g).type == rendererTypes[i]) {
                    mapped.add(mediaTrackGroups.get(g));
                }
            }
            trackGroups[i] = new TrackGroupArray(mapped.toArray(new TrackGroup[0]));
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTypes, trackGroups);
    }

    /**
     * Stand-in only: what the player reports as selected, one entry a renderer, made from the
     * current mapping as the selector stands now (ExoPlayer selects again when it changes).
     */
    public final TrackSelectionArray getCurrentSelections() {
        MappedTrackInfo info = currentMappedTrackInfo;
        TrackSelection[] selections = new TrackSelection[info == null ? 0 : info.getRendererCount()];
        for (int i = 0; i < selections.length; i++) {
            selections[i] = selectTrack(info, i);
        }
        return new TrackSelectionArray(selections);
    }

    /** The selection for the renderer, null for none. */
    protected abstract TrackSelection selectTrack(MappedTrackInfo mappedTrackInfo, int rendererIndex);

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
