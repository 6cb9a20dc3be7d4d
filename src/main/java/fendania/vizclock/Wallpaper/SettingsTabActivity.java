/*
 * Shows the settings screen as a single tab hosting WallpaperSettings, with a MoPub banner below
 * it. The banner becomes visible when an ad loads and is hidden when loading fails. If the MoPub
 * SDK is not yet initialised, it is initialised first and the first ad load waits on the consent
 * check. When a consent dialog is needed, the ad loads on the next consent change; otherwise it
 * loads at once. If the SDK is already initialised, the ad loads immediately, and onDestroy
 * destroys the banner before the activity is torn down.
 */
package fendania.vizclock.Wallpaper;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TabHost;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import fendania.vizclock.L;
import fendania.vizclock.R;

public class SettingsTabActivity extends TabActivity {
    private MoPubView moPubView;
    private final static String TAG = SettingsTabActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablayout);
        L.log(L.DEBUG,TAG, "onCreate");
        final TabHost tabHost = getTabHost();

        TabHost.TabSpec settingsspec = null;
        Intent intent;

        // The tab's content is a whole activity, started through this intent.
        intent = new Intent().setClass(this, WallpaperSettings.class);
        settingsspec = tabHost.newTabSpec("TabTitle")
                .setContent(intent);

        settingsspec.setIndicator("TabTitle");
        L.log(L.DEBUG,TAG, "adding tab spec");
        tabHost.addTab(settingsspec);

        // Index 0 is the only tab that was added.
        tabHost.setCurrentTab(0);

        moPubView = findViewById(R.id.adView);
        moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");

        // Visibility follows the latest result, so a later failure hides a banner that had loaded
        // earlier.
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                moPubView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                moPubView.setVisibility(View.GONE);

            }

            @Override
            public void onBannerClicked(MoPubView banner) {
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }});


        // Checking the SDK state lets a reopened screen skip initialisation and request an ad
        // straight away.
        if (!MoPub.isSdkInitialized())
            MoPub.initializeSdk(this, new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").build(),
                    new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            final PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();

                            // Without a manager, no dialog is shown and no ad is requested on this
                            // path.
                            if (mPersonalInfoManager != null) {
                                L.log(L.DEBUG, TAG, "GDPR Applies?: " + mPersonalInfoManager.gdprApplies());
                                if (mPersonalInfoManager.shouldShowConsentDialog()) //true if the dialog should be shown
                                {
                                    L.log(L.DEBUG, TAG, "We should Show Consent Dialog!");
                                    // Subscribed before the dialog loads, so the consent change
                                    // that follows the user's choice triggers the ad load.
                                    mPersonalInfoManager.subscribeConsentStatusChangeListener(new ConsentStatusChangeListener() {
                                        @Override
                                        public void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus, @NonNull ConsentStatus newConsentStatus, boolean canCollectPersonalInformation) {
                                            L.log(L.DEBUG,TAG, "Consent status changed, load ad [old: " + oldConsentStatus + ", new: " + newConsentStatus + ", canCollectPersonal: " + canCollectPersonalInformation);
                                            // Requests an ad on any consent change, whatever the
                                            // new status or the collection flag.
                                            moPubView.loadAd();
                                        }
                                    });


                                    // If the dialog fails to load, only a log line is written and
                                    // no ad is requested.
                                    mPersonalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                                        @Override
                                        public void onConsentDialogLoaded() {
                                            //Show the Consent Dialog
                                            mPersonalInfoManager.showConsentDialog();
                                        }

                                        @Override
                                        public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {
                                            L.log(L.DEBUG,TAG, "Failed to load mopub consent dialog");
                                        }
                                    });
                                } else {
                                    L.log(L.DEBUG, TAG, "Determined that we should not show consent dialog");
                                    moPubView.loadAd();

                                }
                            } else {
                                L.log(L.DEBUG, TAG, "Failed to initialize personalinfomanager");
                            }
                        }
                    });
        else
            moPubView.loadAd();
    }


    @Override
    public void onDestroy() {
        if (moPubView != null) {
            // Destroys the banner before super.onDestroy, so it is released while the activity is
            // still alive.
            moPubView.destroy();
        }

        super.onDestroy();
    }
}
