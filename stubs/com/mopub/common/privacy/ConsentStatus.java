// Stands in for com.mopub.common.privacy.ConsentStatus of the MoPub ad SDK, which no registry here
// serves.
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES,
    EXPLICIT_NO,
    UNKNOWN
}
