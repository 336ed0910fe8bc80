// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.DefaultTrackSelector:
// the selector the app builds and hands to the player. It selects by its parameters: nothing for
// a renderer turned off, the track picked for a renderer, and otherwise the first track of the
// renderer's first group (no text unless picked).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultTrackSelector extends MappingTrackSelector {

    private Parameters parameters;

    public DefaultTrackSelector() {
        this(new AdaptiveTrackSelection.Factory());
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.parameters = new ParametersBuilder().build();
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    @Override
    protected TrackSelection selectTrack(MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
        SelectionOverride override = parameters.getSelectionOverride(rendererIndex, groups);
        if (parameters.getRendererDisabled(rendererIndex)) {
            return null;
        } else if (override != null) {
            return new FixedTrackSelection(groups.get(override.groupIndex), override.tracks[0]);
        } else if (groups.length == 0 || mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
            return null;
        }
        return new FixedTrackSelection(groups.get(0), 0);
    }

    /** Tracks picked from one of a renderer's groups; the first is played. */
    public static final class SelectionOverride {

        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    /** The renderers turned off, and per renderer the tracks picked from its track groups. */
    public static final class Parameters {

        private final Set<Integer> disabledRenderers;
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides;

        private Parameters(Set<Integer> disabledRenderers,
                Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides) {
            this.disabledRenderers = disabledRenderers;
            this.selectionOverrides = selectionOverrides;
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return disabledRenderers.contains(rendererIndex);
        }

        /** The override for the renderer while it has these track groups, or null. */
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            return overrides == null ? null : overrides.get(groups);
        }

        public ParametersBuilder buildUpon() {
            ParametersBuilder builder = new ParametersBuilder();
            builder.disabledRenderers.addAll(disabledRenderers);
            builder.selectionOverrides.putAll(selectionOverrides);
            return builder;
        }
    }

    public static final class ParametersBuilder {

        private final Set<Integer> disabledRenderers = new HashSet<>();
        /** The maps it holds are replaced, never changed, so Parameters may share them. */
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new HashMap<>();

        public ParametersBuilder() {
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (disabled) {
                disabledRenderers.add(rendererIndex);
            } else {
                disabledRenderers.remove(rendererIndex);
            }
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> overrides = new HashMap<>();
            if (selectionOverrides.containsKey(rendererIndex)) {
                overrides.putAll(selectionOverrides.get(rendererIndex));
            }
            overrides.put(groups, override);
            selectionOverrides.put(rendererIndex, overrides);
            return this;
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            selectionOverrides.remove(rendererIndex);
            return this;
        }

        public Parameters build() {
            return new Parameters(new HashSet<>(disabledRenderers), new HashMap<>(selectionOverrides));
        }
    }
}
