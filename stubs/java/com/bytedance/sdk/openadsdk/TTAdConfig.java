/*
 * Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not the real one.
 * Holds the settings the app builds; the stand-in only keeps them.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;
    String data;
    TTCustomController customController;

    private TTAdConfig() {
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        /** Network types allowed to download directly (none given: never). */
        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        /** Extra settings as a JSON array string, e.g. personal_ads_type. */
        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            config.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
