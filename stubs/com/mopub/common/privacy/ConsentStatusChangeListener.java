// Stands in for com.mopub.common.privacy.ConsentStatusChangeListener of the MoPub ad SDK, which no
// registry here serves.
package com.mopub.common.privacy;

public interface ConsentStatusChangeListener {
    void onConsentStateChange(ConsentStatus oldConsentStatus, ConsentStatus newConsentStatus, boolean canCollectPersonalInformation);
}
