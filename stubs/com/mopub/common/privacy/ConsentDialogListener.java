// Stands in for com.mopub.common.privacy.ConsentDialogListener of the MoPub ad SDK, which no
// registry here serves.
package com.mopub.common.privacy;

import com.mopub.mobileads.MoPubErrorCode;

public interface ConsentDialogListener {
    void onConsentDialogLoaded();

    void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode);
}
