/*
 * Settles ad consent through the Google consent SDK and reports the outcome as an AdConsentEvent
 * on the default EventBus. initialise asks for the consent status of the single publisher ID. When
 * that status is UNKNOWN and the request comes from the EEA or from an unknown location, it builds
 * and loads a consent form, and the form shows itself once it has loaded. In every other case, and
 * also when the status update fails, it posts an event with completed set to true at once. The
 * consentForm field links displayConsentForm to its listener, which reads the field when loading
 * finishes.
 */
package fendania.vizclock.Ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

import fendania.vizclock.L;

public class GdprHelper
{
    private final static String TAG = "GdprHelper";

    private final static String PUBLISHER_ID = "pub-0000000000000000";
    private static final String MARKET_URL_PAID_VERSION = "market://details?id=com.example.app.pro";

    private final Context context;
    private ConsentForm consentForm;

    public GdprHelper(Context context)
    {
        this.context = context;
    }

    public void initialise()
    {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {PUBLISHER_ID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.

                ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                // A known stored status, or a request from outside the EEA, needs no form, so
                // consent is reported as complete.
                if (consentStatus == ConsentStatus.UNKNOWN && consentInformation.isRequestLocationInEeaOrUnknown())
                {
                    displayConsentForm();
                }
                else
                {
                    EventBus.getDefault().post(new AdConsentEvent(true));
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                L.log(L.ERROR, TAG, errorDescription);
                // A failed status update still posts completed as true, the same result as a known
                // status.
                EventBus.getDefault().post(new AdConsentEvent(true));
            }
        });
    }

    public void resetConsent()
    {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // Clears the consent state that ConsentInformation keeps, so a later initialise can find
        // the status UNKNOWN again and show the form.
        consentInformation.reset();
    }

    private void displayConsentForm()
    {
        // The form is stored in the field before load is called because onConsentFormLoaded reads
        // the field to call show.
        consentForm = new ConsentForm.Builder(context, getPrivacyUrl())
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if(userPrefersAdFree)
                        {
                            // If the user picks the ad-free option, the store page is opened
                            // instead of posting an event.
                            redirectToPaidVersion();
                        }
                        else
                        {
                            EventBus.getDefault().post(new AdConsentEvent(true));
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        L.log(L.ERROR, TAG, errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading completes asynchronously, so the form is shown from onConsentFormLoaded and not
        // here.
        consentForm.load();
    }

    private URL getPrivacyUrl()
    {
        // Returns null if Web.PRIVACY_URL cannot be parsed, because the exception is only printed.
        URL url = null;
        try
        {
            url = new URL(Web.PRIVACY_URL);
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
        return url;
    }

    private void redirectToPaidVersion()
    {
        // Opens the market URI with ACTION_VIEW through the context given to the constructor.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL_PAID_VERSION));
        context.startActivity(intent);
    }
}
