// Stand-in for Google Mobile Ads' AdError: an error code with its message.
package com.google.android.gms.ads;

public class AdError
{
    private final int m_Code;
    private final String m_Message;

    public AdError(int code, String message)
    {
        m_Code = code;
        m_Message = message;
    }

    public int getCode()
    {
        return m_Code;
    }

    public String getMessage()
    {
        return m_Message;
    }
}
