// Stands in for com.mopub.mobileads.MoPubErrorCode of the MoPub ad SDK, which no registry here
// serves.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
