// Stand-in for the Google Cast SDK's com.google.android.gms.cast.MediaLoadOptions: whether to play
// at once, and from where.
package com.google.android.gms.cast;

public class MediaLoadOptions {

    /**
     * Carries only autoplay and play position; the Cast SDK's MediaLoadOptions also holds playback
     * rate and custom data, among others.
     */
    private final boolean autoplay;
    private final long playPosition;

    private MediaLoadOptions(boolean autoplay, long playPosition) {
        this.autoplay = autoplay;
        this.playPosition = playPosition;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public static class Builder {

        private boolean autoplay = true;
        private long playPosition;

        public Builder() {
        }

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            this.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(autoplay, playPosition);
        }
    }
}
