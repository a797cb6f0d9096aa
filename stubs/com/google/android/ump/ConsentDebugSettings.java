// Stand-in for the User Messaging Platform's ConsentDebugSettings: a debug geography and test device ids.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings
{
    public static final class DebugGeography
    {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;

        private DebugGeography()
        {
        }
    }

    private final int m_DebugGeography;
    /**
     * These ids are stored but never read, so the debug geography applies on any device; the UMP
     * SDK applies debug settings only on test devices.
     */
    private final List<String> m_TestDeviceHashedIds;

    private ConsentDebugSettings(Builder builder)
    {
        m_DebugGeography = builder.m_DebugGeography;
        m_TestDeviceHashedIds = new ArrayList<>(builder.m_TestDeviceHashedIds);
    }

    int getDebugGeography()
    {
        return m_DebugGeography;
    }

    public static class Builder
    {
        private int m_DebugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> m_TestDeviceHashedIds = new ArrayList<>();

        public Builder(Context context)
        {
        }

        public Builder addTestDeviceHashedId(String hashedId)
        {
            m_TestDeviceHashedIds.add(hashedId);
            return this;
        }

        public Builder setDebugGeography(int debugGeography)
        {
            m_DebugGeography = debugGeography;
            return this;
        }

        public ConsentDebugSettings build()
        {
            return new ConsentDebugSettings(this);
        }
    }
}
