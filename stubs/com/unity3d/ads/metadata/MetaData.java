// Stand-in for Unity Ads' MetaData: values set on an instance reach the SDK (a shared store read
// by a static getter) only when the instance is committed.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData
{
    private static final Map<String, Object> s_Committed = new HashMap<>();

    private final Map<String, Object> m_Entries = new HashMap<>();

    public MetaData(Context context)
    {
    }

    /**
     * Returns false for a null or empty key, which is not kept.
     */
    public synchronized boolean set(String key, Object value)
    {
        if (key == null || key.isEmpty())
        {
            return false;
        }
        m_Entries.put(key, value);
        return true;
    }

    public void commit()
    {
        Map<String, Object> entries;
        synchronized (this)
        {
            entries = new HashMap<>(m_Entries);
        }
        synchronized (MetaData.class)
        {
            s_Committed.putAll(entries);
        }
    }

    // ***********************************************************************************
    // Test hooks

    /**
     * The value last committed under this key (e.g. "gdpr.consent"), or null when none was.
     */
    public static synchronized Object getCommittedValue(String key)
    {
        return s_Committed.get(key);
    }

    /**
     * Forgets every committed value.
     */
    public static synchronized void reset()
    {
        s_Committed.clear();
    }
}
