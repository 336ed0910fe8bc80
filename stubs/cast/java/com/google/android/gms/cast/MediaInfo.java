// Stand-in for the Google Cast SDK's com.google.android.gms.cast.MediaInfo: what a receiver is
// asked to load (content id, content and stream type, metadata, custom data).
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaInfo {

    public static final int STREAM_TYPE_NONE = 0;

    /**
     * Only metadata and custom data can be read back here; the Cast SDK's MediaInfo also has
     * getters for content id, content type and stream type.
     */
    private final String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;
    private JSONObject customData;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static class Builder {

        private final MediaInfo mediaInfo;

        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mediaInfo.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
