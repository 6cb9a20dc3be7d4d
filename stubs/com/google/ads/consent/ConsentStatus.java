// Stands in for com.google.ads.consent.ConsentStatus of Google's Consent SDK, which no registry
// here serves.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
