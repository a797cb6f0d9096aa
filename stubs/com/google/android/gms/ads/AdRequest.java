// Stand-in for Google Mobile Ads' AdRequest: the network extras of one ad request and the request configuration in force when it was built.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest
{
    // Code of a load that fails because the request is invalid (here: an empty ad unit id).
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Map<String, Bundle> m_NetworkExtras;
    private final RequestConfiguration m_RequestConfiguration;

    private AdRequest(Map<String, Bundle> networkExtras, RequestConfiguration requestConfiguration)
    {
        m_NetworkExtras = networkExtras;
        m_RequestConfiguration = requestConfiguration;
    }

    // Test hook: a copy of the extras added for this adapter class, or null when none were added.
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass)
    {
        Bundle extras = m_NetworkExtras.get(adapterClass.getName());
        return extras == null ? null : new Bundle(extras);
    }

    // Test hook: the MobileAds request configuration in force when build() ran.
    public RequestConfiguration getRequestConfiguration()
    {
        return m_RequestConfiguration;
    }

    public static class Builder
    {
        private final Map<String, Bundle> m_NetworkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
        {
            // Copied, so later changes to the caller's bundle do not reach this request.
            m_NetworkExtras.put(adapterClass.getName(), new Bundle(networkExtras));
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(new HashMap<>(m_NetworkExtras), MobileAds.getRequestConfiguration());
        }
    }
}
