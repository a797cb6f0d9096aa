// Stand-in for the User Messaging Platform's ConsentForm: shown until the user (a test's own call)
// closes it, which obtains consent and stores the IAB TCF keys.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm
{
    public interface OnConsentFormDismissedListener
    {
        void onConsentFormDismissed(FormError error);
    }

    private static ConsentForm s_ShownForm;

    private final Context m_Context;
    private OnConsentFormDismissedListener m_DismissedListener;

    ConsentForm(Context context)
    {
        m_Context = context.getApplicationContext();
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener)
    {
        // A form left open by an earlier application (another test's) is gone.
        if (s_ShownForm != null && s_ShownForm.m_Context == m_Context)
        {
            new Handler(Looper.getMainLooper()).post(() -> dismissedListener.onConsentFormDismissed(
                    new FormError(FormError.ErrorCode.INVALID_OPERATION, "A consent form is already shown")));
            return;
        }
        m_DismissedListener = dismissedListener;
        s_ShownForm = this;
    }

    /**
     * Test hook: whether a consent form is on screen.
     */
    public static boolean isFormShown()
    {
        return s_ShownForm != null;
    }

    /**
     * Test hook, the user's act: closes the shown form, which obtains consent (status OBTAINED, IAB
     * TCF keys stored); its dismissed listener then hears a null error on the main looper.
     * Throws IllegalStateException when no form is shown.
     */
    public static void closeShownForm()
    {
        ConsentForm form = s_ShownForm;
        if (form == null)
        {
            throw new IllegalStateException("No consent form is shown");
        }
        s_ShownForm = null;

        ConsentInformation.storeConsent(form.m_Context);

        OnConsentFormDismissedListener listener = form.m_DismissedListener;
        form.m_DismissedListener = null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
