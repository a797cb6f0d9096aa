// Stand-in for AndroidX Activity's IntentSenderRequest: an IntentSender to start for a result.
package androidx.activity.result;

import android.app.PendingIntent;
import android.content.IntentSender;

public final class IntentSenderRequest
{
    /**
     * Holds only the sender; the library's also holds fill-in intent and flags.
     */
    private final IntentSender m_IntentSender;

    IntentSenderRequest(IntentSender intentSender)
    {
        m_IntentSender = intentSender;
    }

    public IntentSender getIntentSender()
    {
        return m_IntentSender;
    }

    public static final class Builder
    {
        private final IntentSender m_IntentSender;

        public Builder(PendingIntent pendingIntent)
        {
            m_IntentSender = pendingIntent.getIntentSender();
        }

        public IntentSenderRequest build()
        {
            return new IntentSenderRequest(m_IntentSender);
        }
    }
}
