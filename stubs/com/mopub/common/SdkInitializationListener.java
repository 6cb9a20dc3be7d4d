// Stands in for com.mopub.common.SdkInitializationListener of the MoPub ad SDK, which no registry
// here serves.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
