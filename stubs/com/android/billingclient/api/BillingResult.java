// Stand-in for the Play Billing library's BillingResult: a response code with a debug message.
package com.android.billingclient.api;

public class BillingResult
{
    public static class Builder
    {
        private int m_ResponseCode;
        private String m_DebugMessage = "";

        private Builder()
        {
        }

        public Builder setResponseCode(int responseCode)
        {
            m_ResponseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage)
        {
            m_DebugMessage = debugMessage;
            return this;
        }

        public BillingResult build()
        {
            return new BillingResult(m_ResponseCode, m_DebugMessage);
        }
    }

    private final int m_ResponseCode;
    private final String m_DebugMessage;

    private BillingResult(int responseCode, String debugMessage)
    {
        m_ResponseCode = responseCode;
        m_DebugMessage = debugMessage;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public int getResponseCode()
    {
        return m_ResponseCode;
    }

    public String getDebugMessage()
    {
        return m_DebugMessage;
    }
}
