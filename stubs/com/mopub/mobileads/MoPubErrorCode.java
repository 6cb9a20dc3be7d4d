// Stands in for com.mopub.mobileads.MoPubErrorCode of the MoPub ad SDK, which no registry here
// serves. The stand-in's banner and consent dialog always load, so it reports no error.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
