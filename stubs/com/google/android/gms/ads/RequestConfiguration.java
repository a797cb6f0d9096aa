// Stand-in for Google Mobile Ads' RequestConfiguration: the global settings (child-directed tag, test devices) applied to ad requests.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Carries only the child-directed tag and test device ids; the real class also holds settings such
 * as the max ad content rating and the under-age-of-consent tag, which toBuilder here cannot keep.
 */
public class RequestConfiguration
{
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final int m_TagForChildDirectedTreatment;
    private final List<String> m_TestDeviceIds;

    private RequestConfiguration(int tagForChildDirectedTreatment, List<String> testDeviceIds)
    {
        m_TagForChildDirectedTreatment = tagForChildDirectedTreatment;
        m_TestDeviceIds = Collections.unmodifiableList(new ArrayList<>(testDeviceIds));
    }

    public Builder toBuilder()
    {
        return new Builder()
                .setTagForChildDirectedTreatment(m_TagForChildDirectedTreatment)
                .setTestDeviceIds(m_TestDeviceIds);
    }

    // Test hook: the child-directed tag this configuration carries.
    public int getTagForChildDirectedTreatment()
    {
        return m_TagForChildDirectedTreatment;
    }

    // Test hook: the test device ids this configuration carries.
    public List<String> getTestDeviceIds()
    {
        return m_TestDeviceIds;
    }

    public static class Builder
    {
        private int m_TagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private List<String> m_TestDeviceIds = new ArrayList<>();

        public Builder setTagForChildDirectedTreatment(int tagForChildDirectedTreatment)
        {
            m_TagForChildDirectedTreatment = tagForChildDirectedTreatment;
            return this;
        }

        public Builder setTestDeviceIds(List<String> testDeviceIds)
        {
            m_TestDeviceIds = testDeviceIds == null ? new ArrayList<>() : new ArrayList<>(testDeviceIds);
            return this;
        }

        public RequestConfiguration build()
        {
            return new RequestConfiguration(m_TagForChildDirectedTreatment, m_TestDeviceIds);
        }
    }
}
