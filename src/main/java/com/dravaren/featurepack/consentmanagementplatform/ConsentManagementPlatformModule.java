/*
 * Wraps Google's User Messaging Platform: it obtains consent information, fetches the consent
 * status, loads and shows the consent form, and reports outcomes to native code as
 * notifyOnFormCompleted(shown, errorCode). All UMP work is posted to the UI thread. The fields
 * prefetchState, isConsentPending, showWhenLoaded, preventAutoComplete and formIsShown coordinate
 * the overlapping callbacks, so a check ends in a notification while silent form preloads stay
 * quiet. prefetchConsentInfo can fetch the status and preload the form early; checkConsent then
 * reuses that result, waits for an in-flight prefetch, or starts its own request. The module also
 * exposes the status, the IAB TCF strings stored in shared preferences and an ad-request check.
 */
package com.dravaren.featurepack.consentmanagementplatform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dravaren.module.ActivityModule;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManagementPlatformModule extends ActivityModule
{
    /**
     * Errors reach native code as these int values: 0 none, 1 network, 2 internal, 3 invalid
     * operation, 4 other.
     */
    private enum ConsentError
    {
        NONE(0),
        NETWORK(1),
        INTERNAL(2),
        INVALID_OPERATION(3),
        OTHER(4);

        private final int value;

        ConsentError(int newValue)
        {
            value = newValue;
        }
    }

    /**
     * Status codes returned to native code; getConsentStatus maps each UMP status onto these and
     * defaults to 0.
     */
    private static final int CONSENT_STATUS_UNKNOWN = 0;
    private static final int CONSENT_STATUS_NOT_REQUIRED = 1;
    private static final int CONSENT_STATUS_REQUIRED = 2;
    private static final int CONSENT_STATUS_OBTAINED = 3;

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private Activity m_Activity;

    /**
     * Set whenever a form is shown and cleared on dismissal; a form load that finishes while it is
     * set is stored and the flag cleared, without showing or reporting.
     */
    private boolean formIsShown = false;
    /**
     * Marks a silent preload: onFormLoaded only stores the form, and a load error is logged
     * without notifying native code. Each use clears the flag.
     */
    private boolean preventAutoComplete = false;
    /**
     * Set by showForm when no form is cached, so onFormLoaded shows the form as soon as it
     * arrives; a load error clears it.
     */
    private boolean showWhenLoaded = false;

    private final String TAG = "ConsentManagementPlatformModule";

    /**
     * NONE before any prefetch or after resetConsent, IN_FLIGHT while the request runs, DONE or
     * FAILED once it answers; checkConsent reuses only DONE and waits only on IN_FLIGHT.
     */
    private enum PrefetchState
    {
        NONE,
        IN_FLIGHT,
        DONE,
        FAILED,
    }

    private PrefetchState prefetchState = PrefetchState.NONE;

    /**
     * Set when checkConsent arrives during an in-flight prefetch; the prefetch callback clears it
     * and finishes that check, either through onConsentInfoUpdated or with a failure report.
     */
    private boolean isConsentPending = false;

    @Override
    public void onCreate(Activity activity, Bundle bundle)
    {
        super.onCreate(activity, bundle);

        m_Activity = activity;

        // consentInformation is assigned later on the UI thread, so getConsentStatus and the
        // methods built on it need that runnable to have run; canRequestAds returns false until
        // then.
        createConsent();
    }


    /**
     * Receives whether a form was shown plus a ConsentError value; for example, a dismissed form
     * sends (true, 0) and a check that times out sends (false, 1).
     */
    native void notifyOnFormCompleted(boolean success, int errorCode);

    public int getConsentStatus()
    {
        // Unrecognised values fall through to the final return and read as unknown (0).
        int status = consentInformation.getConsentStatus();
        if (status == ConsentInformation.ConsentStatus.UNKNOWN)
        {
            return CONSENT_STATUS_UNKNOWN;
        }
        if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED)
        {
            return CONSENT_STATUS_NOT_REQUIRED;
        }
        if (status == ConsentInformation.ConsentStatus.REQUIRED)
        {
            return CONSENT_STATUS_REQUIRED;
        }
        if (status == ConsentInformation.ConsentStatus.OBTAINED)
        {
            return CONSENT_STATUS_OBTAINED;
        }
        return CONSENT_STATUS_UNKNOWN;
    }

    /**
     * Reads the IAB TCF purpose-consent string from default shared preferences, or "-1" when none
     * has been stored.
     */
    public String getConsentChoices()
    {
        SharedPreferences prefs = m_Activity.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(m_Activity), Context.MODE_PRIVATE);

        return prefs.getString("IABTCF_PurposeConsents", "-1");
    }

    /**
     * Reads the same preferences under the TC string key; an empty result means none is stored.
     */
    public String getTCFString()
    {
        SharedPreferences prefs = m_Activity.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(m_Activity), Context.MODE_PRIVATE);

        return prefs.getString("IABTCF_TCString", "");
    }

    /**
     * True for unknown, required and obtained: only a definite not-required status (1) gives
     * false, so a status not yet fetched counts as requiring consent.
     */
    public boolean requiresConsent()
    {
        int status = getConsentStatus();

        return status != CONSENT_STATUS_NOT_REQUIRED;
    }

    public boolean canRequestAds()
    {
        if (consentInformation == null)
        {
            return false;
        }
        return consentInformation.canRequestAds();
    }

    public void resetConsent()
    {
        m_Activity.runOnUiThread(
                () -> {
                     consentInformation.reset();
                     // A prefetch made before the reset no longer answers a check.
                     prefetchState = PrefetchState.NONE;
                }
        );
    }

    public void showForm()
    {
        // Without a cached form, the show is deferred: showWhenLoaded makes onFormLoaded display
        // the form when it arrives. When called from the UI thread, runOnUiThread runs this body
        // immediately.
        m_Activity.runOnUiThread(
                () -> {
                    if (consentForm == null)
                    {
                        showWhenLoaded = true;
                        loadConsentForm();
                    }
                    else
                    {
                        formIsShown = true;
                        consentForm.show(m_Activity, this::onConsentFormDismissed);
                    }
                }
        );
    }

    /**
     * Called before createConsent's runnable has run, the prefetch is marked FAILED, so a later
     * checkConsent makes its own request.
     */
    public void prefetchConsentInfo()
    {
        m_Activity.runOnUiThread(
                () -> {
                    if (consentInformation == null)
                    {
                        prefetchState = PrefetchState.FAILED;
                        Log.w(TAG, "Consent info prefetch skipped - consent information not created yet");
                    }
                    else
                    {
                        prefetchState = PrefetchState.IN_FLIGHT;

                        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                                .setTagForUnderAgeOfConsent(false)
                                .build();

                        consentInformation.requestConsentInfoUpdate(m_Activity,
                                params,
                                () -> {
                                    prefetchState = PrefetchState.DONE;

                                    if (isConsentPending)
                                    {
                                        isConsentPending = false;
                                        onConsentInfoUpdated();
                                    }
                                    else
                                    {
                                        // With no check waiting, a required status with an
                                        // available form starts a silent preload that leaves the
                                        // form cached for checkConsent.
                                        if (getConsentStatus() == CONSENT_STATUS_REQUIRED &&
                                                consentInformation.isConsentFormAvailable())
                                        {
                                            preventAutoComplete = true;
                                            loadConsentForm();
                                        }
                                    }
                                },
                                (FormError error) -> {
                                    prefetchState = PrefetchState.FAILED;
                                    Log.w(TAG, String.format("Consent info prefetch failed %s: %s",
                                            error.getErrorCode(), error.getMessage()));

                                    // Only a waiting check hears about the failure; otherwise
                                    // FAILED just makes the next check request fresh data.
                                    if (isConsentPending)
                                    {
                                        isConsentPending = false;
                                        completeForm(false, error);
                                    }
                                });
                    }
                }
        );
    }

    /**
     * With debug geography disabled and prefetch DONE, a cached form with required status is
     * shown; otherwise the stored status is evaluated without a new request. IN_FLIGHT makes the
     * check wait for the prefetch. NONE, FAILED or any debug geography falls through to a new
     * request, which in debug mode adds the test device and the forced geography.
     */
    public void checkConsent(int debugGeography, String testDeviceHashedId)
    {
        Log.w(TAG, String.format(
                "CheckConsent with debug geography: %d", debugGeography));

        m_Activity.runOnUiThread(
                () -> {
                    if (debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED)
                    {
                        if (prefetchState == PrefetchState.DONE)
                        {
                            if (consentForm != null && getConsentStatus() == CONSENT_STATUS_REQUIRED)
                            {
                                showForm();
                            }
                            else
                            {
                                onConsentInfoUpdated();
                            }
                            return;
                        }
                        else if (prefetchState == PrefetchState.IN_FLIGHT)
                        {
                            isConsentPending = true;
                            return;
                        }
                    }

                    ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false);

                    if (debugGeography != ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED)
                    {
                        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(m_Activity)
                                .addTestDeviceHashedId(testDeviceHashedId)
                                .setDebugGeography(debugGeography)
                                .build();

                        builder.setConsentDebugSettings(debugSettings);
                    }

                    ConsentRequestParameters params = builder.build();

                    // Success continues in onConsentInfoUpdated; failure reports (false, mapped
                    // error) immediately.
                    consentInformation.requestConsentInfoUpdate(m_Activity,
                            params,
                            this::onConsentInfoUpdated,
                            (FormError error) -> {
                                Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                                completeForm(false, error);
                            });
                }
        );
    }

    /**
     * Null maps to NONE (0), internet and timeout errors both map to NETWORK (1), and any unlisted
     * code maps to OTHER (4).
     */
    private static ConsentError mapErrorCode(FormError error)
    {
        if (error == null)
        {
            return ConsentError.NONE;
        }

        switch (error.getErrorCode())
        {
            case FormError.ErrorCode.INTERNAL_ERROR:
                return ConsentError.INTERNAL;
            case FormError.ErrorCode.INVALID_OPERATION:
                return ConsentError.INVALID_OPERATION;
            case FormError.ErrorCode.INTERNET_ERROR:  // Error codes that map to a network error
            case FormError.ErrorCode.TIME_OUT:
                return ConsentError.NETWORK;
            default:
                return ConsentError.OTHER;
        }
    }

    private void createConsent()
    {
        m_Activity.runOnUiThread(
                () -> {
                    consentInformation = UserMessagingPlatform.getConsentInformation(m_Activity);
                }
        );
    }

    /**
     * Either starts a form load, whose result is reported later, or reports (false, 0) at once
     * when no form is needed or available.
     */
    private void onConsentInfoUpdated()
    {
        // The consent information state was updated.
        // You are now ready to check if a form is available.
        if (getConsentStatus() == CONSENT_STATUS_REQUIRED && consentInformation.isConsentFormAvailable())
        {
            loadConsentForm();
        }
        else
        {
            completeForm(false, null);
        }
    }

    private void loadConsentForm()
    {
        // A successful load goes to onFormLoaded; an error clears showWhenLoaded and reports a
        // failure unless the load was a silent preload.
        m_Activity.runOnUiThread(
                () -> {
                    UserMessagingPlatform.loadConsentForm(m_Activity,
                            this::onFormLoaded,
                            (FormError error) -> {
                                Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));

                                showWhenLoaded = false;

                                if (preventAutoComplete)
                                {
                                    preventAutoComplete = false;
                                }
                                else
                                {
                                    completeForm(false, error);
                                }
                            });
                }
        );
    }

    /**
     * Always caches the form, then acts on the first flag that matches: a deferred showForm
     * displays it, a silent preload or an on-screen form just clears its flag, and a plain load
     * from a check shows it when consent is required or reports (false, 0) otherwise.
     */
    private void onFormLoaded(ConsentForm consentForm)
    {
        this.consentForm = consentForm;

        if (showWhenLoaded)
        {
            showWhenLoaded = false;
            preventAutoComplete = false;
            formIsShown = true;
            consentForm.show(m_Activity, this::onConsentFormDismissed);
        }
        else if (preventAutoComplete)
        {
            preventAutoComplete = false;
        }
        else if (formIsShown)
        {
            formIsShown = false;
        }
        else
        {
            if (getConsentStatus() == CONSENT_STATUS_REQUIRED)
            {
                // The form was just cached, so this call takes showForm's direct branch and
                // displays it.
                showForm();
            }
            else
            {
                completeForm(false, null);
            }
        }
    }

    private void completeForm(boolean showed, FormError error)
    {
        // Sends the enum's int value; a null error becomes 0.
        notifyOnFormCompleted(showed, mapErrorCode(error).value);
    }

    /**
     * Reports (true, 0) first even when the dismissal carries an error, which is only logged. It
     * then reloads a fresh form as a silent preload, so a later showForm or checkConsent finds one
     * cached.
     */
    private void onConsentFormDismissed(FormError error)
    {
        completeForm(true, null);

        if (error != null)
        {
            Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }

        preventAutoComplete = true;
        formIsShown = false;

        loadConsentForm();
    }
}
