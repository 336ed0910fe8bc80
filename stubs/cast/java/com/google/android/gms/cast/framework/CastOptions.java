// Stand-in for the Google Cast framework's CastOptions: the options an OptionsProvider gives.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {

    /**
     * Nothing here can be read back; the Cast SDK's CastOptions has getters such as
     * getReceiverApplicationId and getCastMediaOptions.
     */
    private String receiverApplicationId;
    private boolean resumeSavedSession;
    private boolean enableReconnectionService;
    private CastMediaOptions castMediaOptions;

    private CastOptions() {}

    public static class Builder {

        private final CastOptions options = new CastOptions();

        public Builder() {
        }

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            options.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setResumeSavedSession(boolean resumeSavedSession) {
            options.resumeSavedSession = resumeSavedSession;
            return this;
        }

        public Builder setEnableReconnectionService(boolean enableReconnectionService) {
            options.enableReconnectionService = enableReconnectionService;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            options.castMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
