// Stand-in for Google Mobile Ads' ResponseInfo: names the adapter that served an ad.
package com.google.android.gms.ads;

public class ResponseInfo
{
    private final String m_MediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName)
    {
        m_MediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName()
    {
        return m_MediationAdapterClassName;
    }
}
