// Stand-in for AndroidX AppCompat's AppCompatActivity, with the Activity Result API of AndroidX
// Activity: a registered launcher starts its request for a result, and the matching
// onActivityResult hands the parsed result to its callback.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;

public class AppCompatActivity extends Activity
{
    private static final int FIRST_REQUEST_CODE = 0xA000;

    private final SparseArray<Registration<?, ?>> m_Registrations = new SparseArray<>();

    private static class Registration<I, O>
    {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback)
        {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data)
        {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    public <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback)
    {
        // Codes count up from 0xA000 by registration. The library throws when registering after
        // the lifecycle reaches STARTED, and this stub skips that check.
        final int requestCode = FIRST_REQUEST_CODE + m_Registrations.size();
        m_Registrations.put(requestCode, new Registration<>(contract, callback));

        // The only contract is StartIntentSenderForResult, so every input is an IntentSenderRequest.
        return input -> {
            IntentSenderRequest request = (IntentSenderRequest) input;
            try
            {
                startIntentSenderForResult(request.getIntentSender(), requestCode, null, 0, 0, 0);
            }
            catch (IntentSender.SendIntentException e)
            {
                // Throws here, where the library instead delivers a cancelled result to the
                // callback.
                throw new IllegalStateException(e);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Registration<?, ?> registration = m_Registrations.get(requestCode);
        if (registration != null)
            registration.deliver(resultCode, data);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
