// Stands in for com.mopub.common.privacy.PersonalInfoManager of the MoPub ad SDK, which no registry
// here serves. The consent dialog is a plain yes/no dialog; the answer is kept in the app's
// SharedPreferences and told to the subscribed listeners. There is no location service here, so
// GDPR counts as applying.
package com.mopub.common.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoManager {

    private static final String PREFERENCES = "com.mopub.privacy";
    private static final String KEY_STATUS = "consent_status";

    private final Context context;
    private final List<ConsentStatusChangeListener> listeners = new ArrayList<>();

    public PersonalInfoManager(Context context) {
        this.context = context;
    }

    public Boolean gdprApplies() {
        return true;
    }

    /** True until the user answered the consent dialog. */
    public boolean shouldShowConsentDialog() {
        return getPersonalInfoConsentStatus() == ConsentStatus.UNKNOWN;
    }

    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.add(listener);
    }

    public void loadConsentDialog(ConsentDialogListener listener) {
        listener.onConsentDialogLoaded();
    }

    public boolean showConsentDialog() {
        new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("May the ads use your personal data to show ads relevant to you?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeStatus(ConsentStatus.EXPLICIT_YES);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeStatus(ConsentStatus.EXPLICIT_NO);
                    }
                })
                .show();
        return true;
    }

    ConsentStatus getPersonalInfoConsentStatus() {
        return ConsentStatus.valueOf(preferences().getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    private void changeStatus(ConsentStatus newStatus) {
        ConsentStatus oldStatus = getPersonalInfoConsentStatus();
        preferences().edit().putString(KEY_STATUS, newStatus.name()).apply();
        for (ConsentStatusChangeListener listener : new ArrayList<>(listeners)) {
            listener.onConsentStateChange(oldStatus, newStatus, newStatus == ConsentStatus.EXPLICIT_YES);
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
