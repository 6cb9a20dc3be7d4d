// Stands in for com.google.ads.consent.ConsentForm of Google's Consent SDK, which no registry here
// serves. A plain dialog with a button per ads option offered and one for the ad-free choice; the
// chosen status is stored through ConsentInformation.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

public class ConsentForm {

    private final Builder form;

    private ConsentForm(Builder form) {
        this.form = form;
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedAdsOption;
        private boolean nonPersonalizedAdsOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedAdsOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedAdsOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }

    /**
     * Calls onConsentFormLoaded at once and loads nothing, unlike the Consent SDK, which loads the
     * form in a web view and reports loaded or an error later.
     */
    public void load() {
        if (form.listener != null) {
            form.listener.onConsentFormLoaded();
        }
    }

    /**
     * The ad-free button is always shown here, while the Consent SDK adds it only after
     * withAdFreeOption.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(form.context)
                .setTitle("Ads")
                .setMessage("How may ads use your data?\nPrivacy policy: " + form.privacyUrl)
                .setCancelable(false)
                .setNeutralButton("Ad-free version", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closed(ConsentStatus.UNKNOWN, true);
                    }
                });
        if (form.personalizedAdsOption) {
            builder.setPositiveButton("Relevant ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closed(ConsentStatus.PERSONALIZED, false);
                }
            });
        }
        if (form.nonPersonalizedAdsOption) {
            builder.setNegativeButton("Less relevant ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closed(ConsentStatus.NON_PERSONALIZED, false);
                }
            });
        }
        builder.show();
        if (form.listener != null) {
            form.listener.onConsentFormOpened();
        }
    }

    private void closed(ConsentStatus consentStatus, boolean userPrefersAdFree) {
        ConsentInformation.getInstance(form.context).setConsentStatus(consentStatus);
        if (form.listener != null) {
            form.listener.onConsentFormClosed(consentStatus, userPrefersAdFree);
        }
    }
}
