// Stand-in for the User Messaging Platform's ConsentRequestParameters: under-age tag and debug settings.
package com.google.android.ump;

public class ConsentRequestParameters
{
    /**
     * The under-age tag is stored but this stub has no getter for it, unlike the library's class,
     * which exposes isTagForUnderAgeOfConsent.
     */
    private final boolean m_TagForUnderAgeOfConsent;
    private final ConsentDebugSettings m_ConsentDebugSettings;

    private ConsentRequestParameters(Builder builder)
    {
        m_TagForUnderAgeOfConsent = builder.m_TagForUnderAgeOfConsent;
        m_ConsentDebugSettings = builder.m_ConsentDebugSettings;
    }

    ConsentDebugSettings getConsentDebugSettings()
    {
        return m_ConsentDebugSettings;
    }

    public static class Builder
    {
        private boolean m_TagForUnderAgeOfConsent;
        private ConsentDebugSettings m_ConsentDebugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent)
        {
            m_TagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings)
        {
            m_ConsentDebugSettings = consentDebugSettings;
            return this;
        }

        public ConsentRequestParameters build()
        {
            return new ConsentRequestParameters(this);
        }
    }
}
