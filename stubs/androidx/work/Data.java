// Stand-in for AndroidX WorkManager's Data: a worker's input values.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data
{
    private final Map<String, Object> m_Values;

    Data(Map<String, Object> values)
    {
        m_Values = new HashMap<>(values);
    }

    public String getString(String key)
    {
        Object value = m_Values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public static final class Builder
    {
        private final Map<String, Object> m_Values = new HashMap<>();

        public Builder putString(String key, String value)
        {
            m_Values.put(key, value);
            return this;
        }

        public Data build()
        {
            // No size limit; the library's build throws above 10240 bytes.
            return new Data(m_Values);
        }
    }
}
