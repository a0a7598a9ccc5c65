/*
 * Immutable SDK settings created through Builder. build copies the builder's current values into a
 * new KlevinConfig, so later changes to the builder leave configs already built untouched.
 */
package com.tencent.klevin;

public class KlevinConfig {

    private final String appId;
    private final String appVersion;
    private final String appBundle;
    /**
     * Read by AdReporter to choose between the test and the production report host.
     */
    private final boolean testEnv;

    private KlevinConfig(Builder builder) {
        appId = builder.appId;
        appVersion = builder.appVersion;
        appBundle = builder.appBundle;
        testEnv = builder.testEnv;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppBundle() {
        return appBundle;
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    public static class Builder {
        /**
         * Has no default, so appId stays null unless set. appVersion and appBundle start as empty
         * strings and testEnv starts as false.
         */
        private String appId;
        private String appVersion = "";
        private String appBundle = "";
        private boolean testEnv;

        /**
         * 媒体的应用ID（数字）
         */
        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder appBundle(String appBundle) {
            this.appBundle = appBundle;
            return this;
        }

        public Builder testEnv(boolean testEnv) {
            this.testEnv = testEnv;
            return this;
        }

        public KlevinConfig build() {
            return new KlevinConfig(this);
        }
    }
}
