// Stand-in for AndroidX Activity's ActivityResultContracts: the contract for an IntentSender.
package androidx.activity.result.contract;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

public final class ActivityResultContracts
{
    private ActivityResultContracts() {}

    /**
     * No createIntent, unlike the library; the stub launcher sends directly.
     */
    public static final class StartIntentSenderForResult extends ActivityResultContract<IntentSenderRequest, ActivityResult>
    {
        @Override
        public ActivityResult parseResult(int resultCode, Intent intent)
        {
            return new ActivityResult(resultCode, intent);
        }
    }
}
