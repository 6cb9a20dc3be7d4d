// Stands in for com.mopub.common.MoPub of the MoPub ad SDK, which no registry here serves. Like the
// SDK, its state is static: initialised once per process.
package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    private static boolean sdkInitialized = false;
    private static PersonalInfoManager personalInfoManager;

    public static synchronized boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /**
     * The context is kept by the PersonalInfoManager, which shows its consent dialog on it; pass
     * an activity.
     */
    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration, SdkInitializationListener listener) {
        synchronized (MoPub.class) {
            personalInfoManager = new PersonalInfoManager(context);
            sdkInitialized = true;
        }
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }

    /** Null until the SDK is initialised. */
    public static synchronized PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
