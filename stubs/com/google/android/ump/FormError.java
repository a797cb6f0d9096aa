// Stand-in for the User Messaging Platform's FormError: an error code and a message.
package com.google.android.ump;

public class FormError
{
    public static final class ErrorCode
    {
        public static final int INTERNAL_ERROR = 1;
        public static final int INTERNET_ERROR = 2;
        public static final int INVALID_OPERATION = 3;
        public static final int TIME_OUT = 4;

        private ErrorCode()
        {
        }
    }

    private final int m_ErrorCode;
    private final String m_Message;

    public FormError(int errorCode, String message)
    {
        m_ErrorCode = errorCode;
        m_Message = message;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }

    public String getMessage()
    {
        return m_Message;
    }
}
