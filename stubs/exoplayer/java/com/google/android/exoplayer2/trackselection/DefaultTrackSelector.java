// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.DefaultTrackSelector:
// the selector the app builds and hands to the player; it keeps the parameters it is given.
package com.google.android.exoplayer2.trackselection;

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

    /** Selection parameters; the app only uses the defaults. */
    public static final class Parameters {

        private Parameters() {}
    }

    public static final class ParametersBuilder {

        public ParametersBuilder() {
        }

        public Parameters build() {
            return new Parameters();
        }
    }
}
