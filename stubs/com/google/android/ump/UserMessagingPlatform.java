// Stand-in for the User Messaging Platform's entry point: consent information and form loading.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform
{
    public interface OnConsentFormLoadSuccessListener
    {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener
    {
        void onConsentFormLoadFailure(FormError error);
    }

    private UserMessagingPlatform()
    {
    }

    public static ConsentInformation getConsentInformation(Context context)
    {
        return new ConsentInformation(context);
    }

    /**
     * Loads a form when the last consent info update made one available; fails otherwise.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener)
    {
        ConsentInformation consentInformation = new ConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (consentInformation.isConsentFormAvailable())
            {
                // This stub builds the form at once without fetching anything, whereas the library
                // downloads the form's content before calling back.
                successListener.onConsentFormLoadSuccess(new ConsentForm(context));
            }
            else
            {
                failureListener.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "No consent form is available; request a consent info update first"));
            }
        });
    }
}
