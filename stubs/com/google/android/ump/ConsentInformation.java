// Stand-in for the User Messaging Platform's ConsentInformation: the consent status of this install,
// decided by the request's debug geography (EEA: consent required and a form; otherwise not required).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Base64;
import java.util.Locale;

public class ConsentInformation
{
    public static final class ConsentStatus
    {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus()
        {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final String KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    static final String KEY_TC_STRING = "IABTCF_TCString";

    private static final String STATE_PREFS = "com.google.android.ump.standin";
    private static final String STATE_STATUS = "consentStatus";
    private static final String STATE_FORM_AVAILABLE = "formAvailable";

    // The consent purposes the form asks for; closing the form consents to all of them.
    private static final int PURPOSE_COUNT = 10;

    private static Integer s_NextFailureCode;

    private final Context m_Context;

    ConsentInformation(Context context)
    {
        m_Context = context.getApplicationContext();
    }

    /**
     * Test hook: the next requestConsentInfoUpdate fails with a FormError of this code (one of
     * FormError.ErrorCode) and leaves the consent state unchanged.
     */
    public static void failNextConsentInfoUpdate(int errorCode)
    {
        s_NextFailureCode = errorCode;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener)
    {
        final Integer failureCode = s_NextFailureCode;
        s_NextFailureCode = null;

        ConsentDebugSettings debugSettings = params.getConsentDebugSettings();
        final boolean inEea = debugSettings != null
                && debugSettings.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;

        new Handler(Looper.getMainLooper()).post(() -> {
            if (failureCode != null)
            {
                failureListener.onConsentInfoUpdateFailure(
                        new FormError(failureCode, "Consent info update failed with error code " + failureCode));
                return;
            }

            if (inEea)
            {
                // Consent given earlier stays; otherwise the user has to be asked.
                if (getConsentStatus() != ConsentStatus.OBTAINED)
                {
                    setState(ConsentStatus.REQUIRED, true);
                }
                else
                {
                    setState(ConsentStatus.OBTAINED, true);
                }
            }
            else
            {
                setState(ConsentStatus.NOT_REQUIRED, false);
            }
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus()
    {
        return statePrefs(m_Context).getInt(STATE_STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable()
    {
        return statePrefs(m_Context).getBoolean(STATE_FORM_AVAILABLE, false);
    }

    public boolean canRequestAds()
    {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public void reset()
    {
        setState(ConsentStatus.UNKNOWN, false);
        tcfPrefs(m_Context).edit()
                .remove(KEY_PURPOSE_CONSENTS)
                .remove(KEY_TC_STRING)
                .apply();
    }

    private void setState(int status, boolean formAvailable)
    {
        statePrefs(m_Context).edit()
                .putInt(STATE_STATUS, status)
                .putBoolean(STATE_FORM_AVAILABLE, formAvailable)
                .apply();
    }

    /**
     * The user closed the form: consent to every purpose is obtained and stored under the IAB TCF
     * keys in the default shared preferences.
     */
    static void storeConsent(Context context)
    {
        StringBuilder purposeConsents = new StringBuilder();
        for (int i = 0; i < PURPOSE_COUNT; i++)
        {
            purposeConsents.append('1');
        }

        statePrefs(context).edit()
                .putInt(STATE_STATUS, ConsentStatus.OBTAINED)
                .apply();
        tcfPrefs(context).edit()
                .putString(KEY_PURPOSE_CONSENTS, purposeConsents.toString())
                .putString(KEY_TC_STRING, encodeTcString(purposeConsents.toString(), System.currentTimeMillis()))
                .apply();
    }

    private static SharedPreferences statePrefs(Context context)
    {
        return context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences tcfPrefs(Context context)
    {
        return context.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
    }

    /**
     * Core segment of a TCF v2 consent string (IAB layout), base64url without padding; no vendors.
     */
    private static String encodeTcString(String purposeConsents, long nowMillis)
    {
        StringBuilder bits = new StringBuilder();
        long deciseconds = nowMillis / 100;
        String language = Locale.getDefault().getLanguage().toUpperCase(Locale.ROOT);
        if (!language.matches("[A-Z]{2}"))
        {
            language = "EN";
        }

        appendBits(bits, 2, 6);             // version
        appendBits(bits, deciseconds, 36);  // created
        appendBits(bits, deciseconds, 36);  // last updated
        appendBits(bits, 0, 12);            // CMP id
        appendBits(bits, 1, 12);            // CMP version
        appendBits(bits, 1, 6);             // consent screen
        appendLetters(bits, language);      // consent language
        appendBits(bits, 0, 12);            // vendor list version
        appendBits(bits, 4, 6);             // policy version
        appendBits(bits, 1, 1);             // service specific
        appendBits(bits, 0, 1);             // non-standard texts
        appendBits(bits, 0, 12);            // special feature opt-ins
        for (int i = 0; i < 24; i++)        // purpose consents
        {
            bits.append(i < purposeConsents.length() && purposeConsents.charAt(i) == '1' ? '1' : '0');
        }
        appendBits(bits, 0, 24);            // purpose legitimate interests
        appendBits(bits, 0, 1);             // purpose one treatment
        appendLetters(bits, "AA");          // publisher country
        appendBits(bits, 0, 17);            // vendor consents: max id 0, bit field
        appendBits(bits, 0, 17);            // vendor legitimate interests: max id 0, bit field
        appendBits(bits, 0, 12);            // publisher restrictions: none
        while (bits.length() % 8 != 0)
        {
            bits.append('0');
        }

        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void appendBits(StringBuilder bits, long value, int count)
    {
        for (int i = count - 1; i >= 0; i--)
        {
            bits.append(((value >> i) & 1) != 0 ? '1' : '0');
        }
    }

    private static void appendLetters(StringBuilder bits, String letters)
    {
        for (int i = 0; i < letters.length(); i++)
        {
            appendBits(bits, letters.charAt(i) - 'A', 6);
        }
    }
}
