/*
 * Robolectric tests of ConsentManagementPlatformModule against test versions of the UMP consent
 * SDK. checkConsent takes a debug geography and a test device id. Every check or form ends in one
 * notifyOnFormCompleted(showed, error) call, which assertCompleted checks and then clears. The
 * tests cover the EEA form flow and reset, the non-EEA case, reuse of a prefetched update, and the
 * mapping of SDK error codes.
 */
package com.dravaren.featurepack.consentmanagementplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowConsentManagementPlatformModule;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConsentManagementPlatformModule.class)
public class ConsentManagementPlatformModuleTest
{
    /**
     * These are the debug geography values passed to checkConsent; 0 means no override.
     */
    private static final int DISABLED = 0, EEA = 1, NOT_EEA = 2;

    private SharedPreferences prefs;
    private ConsentManagementPlatformModule cmp;

    @Before
    public void start()
    {
        // The IABTCF strings are read back from these default preferences for comparison.
        prefs = PreferenceManager.getDefaultSharedPreferences(Game.start().get());
        cmp = (ConsentManagementPlatformModule) FeaturePack.getInstance().findInstance(ConsentManagementPlatformModule.class);
    }

    private void assertCompleted(boolean showed, int error)
    {
        assertArrayEquals(new Object[] {showed, error}, Engine.last("notifyOnFormCompleted"));
        // Resetting after each check lets the next completion be counted from zero.
        Engine.reset();
    }

    @Test
    public void inTheEeaTheFormObtainsConsentThenShowsAgainAndResetClearsIt()
    {
        cmp.checkConsent(EEA, "device");
        Game.idle();
        assertTrue(ConsentForm.isFormShown());
        // No completion is reported while the form is still open.
        assertTrue(Engine.calls("notifyOnFormCompleted").isEmpty());
        ConsentForm.closeShownForm();
        Game.idle();
        assertCompleted(true, 0);
        // After the form closes the status is 3, UMP's value for obtained consent, and in the EEA
        // consent is both required and sufficient to request ads.
        assertEquals(3, cmp.getConsentStatus());
        assertTrue(cmp.canRequestAds());
        assertTrue(cmp.requiresConsent());
        // The choices and the TC string match the stored IABTCF_PurposeConsents and
        // IABTCF_TCString values.
        assertEquals(prefs.getString("IABTCF_PurposeConsents", null), cmp.getConsentChoices());
        assertEquals(prefs.getString("IABTCF_TCString", null), cmp.getTCFString());
        assertNotEquals("", cmp.getTCFString());

        // showForm opens the form again even though consent was already obtained, and still
        // reports showed.
        cmp.showForm();
        Game.idle();
        ConsentForm.closeShownForm();
        Game.idle();
        assertCompleted(true, 0);

        cmp.resetConsent();
        Game.idle();
        // After reset the status is 0, ads can't be requested and the choices read "-1".
        assertEquals(0, cmp.getConsentStatus());
        assertFalse(cmp.canRequestAds());
        assertEquals("-1", cmp.getConsentChoices());
    }

    @Test
    public void outsideTheEeaNoConsentIsRequired()
    {
        cmp.checkConsent(NOT_EEA, "device");
        Game.idle();
        // Outside the EEA no form is shown, so showed is false with no error.
        assertCompleted(false, 0);
        assertFalse(cmp.requiresConsent());
        assertTrue(cmp.canRequestAds());
    }

    @Test
    public void checkWithoutDebugGeographyReusesThePrefetchDoneOrInFlight()
    {
        cmp.prefetchConsentInfo();
        Game.idle();
        // The failure is queued after the prefetch has finished, so the DISABLED check reuses that
        // result and succeeds. The check with a geography makes a new request, meets the failure
        // and maps it to error 2.
        ConsentInformation.failNextConsentInfoUpdate(FormError.ErrorCode.INTERNAL_ERROR);
        cmp.checkConsent(DISABLED, "");
        Game.idle();
        assertCompleted(false, 0);
        cmp.checkConsent(NOT_EEA, "");
        Game.idle();
        assertCompleted(false, 2);

        cmp.prefetchConsentInfo();
        // This time the failure is queued while the prefetch is still in flight. The DISABLED
        // check joins that request and completes from it, and the queued failure again waits for
        // the next check with a geography.
        ConsentInformation.failNextConsentInfoUpdate(FormError.ErrorCode.INTERNAL_ERROR);
        cmp.checkConsent(DISABLED, "");
        Game.idle();
        // Exactly one completion, so joining the in-flight prefetch reports only once.
        assertEquals(1, Engine.calls("notifyOnFormCompleted").size());
        assertCompleted(false, 0);
        cmp.checkConsent(NOT_EEA, "");
        Game.idle();
        assertCompleted(false, 2);
    }

    @Test
    public void failedRequestsCompleteWithTheirMappedCode()
    {
        // Internet and timeout errors map to 1, internal to 2, invalid operation to 3, and any
        // other code, here 99, to 4.
        int[][] mapped = {{FormError.ErrorCode.INTERNET_ERROR, 1}, {FormError.ErrorCode.TIME_OUT, 1},
                {FormError.ErrorCode.INTERNAL_ERROR, 2}, {FormError.ErrorCode.INVALID_OPERATION, 3}, {99, 4}};
        for (int[] code : mapped)
        {
            ConsentInformation.failNextConsentInfoUpdate(code[0]);
            cmp.checkConsent(EEA, "device");
            Game.idle();
            assertCompleted(false, code[1]);
        }
    }
}
