// Stand-in for AndroidX Activity's ActivityResult: a result code and its data.
package androidx.activity.result;

import android.content.Intent;

public final class ActivityResult
{
    private final int m_ResultCode;
    private final Intent m_Data;

    public ActivityResult(int resultCode, Intent data)
    {
        m_ResultCode = resultCode;
        m_Data = data;
    }

    public int getResultCode()
    {
        return m_ResultCode;
    }

    public Intent getData()
    {
        return m_Data;
    }
}
