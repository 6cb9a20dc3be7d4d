// Stands in for com.mopub.common.SdkConfiguration of the MoPub ad SDK, which no registry here
// serves.
package com.mopub.common;

public class SdkConfiguration {

    public static class Builder {

        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
