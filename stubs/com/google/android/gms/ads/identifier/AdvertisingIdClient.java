// Stand-in for Google Play services' AdvertisingIdClient: an advertising id made once per install and kept in SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
    private static final String PREFERENCES_NAME = "standin_advertising_id";
    private static final String KEY_ID = "advertising_id";

    private AdvertisingIdClient()
    {
    }

    /**
     * The first call on an install makes a random id and stores it; later calls return it.
     * Works on any thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
    {
        if (context == null)
        {
            throw new IOException("No context to read the advertising id from.");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class)
        {
            String id = preferences.getString(KEY_ID, null);
            if (id == null)
            {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id);
        }
    }

    public static final class Info
    {
        private final String m_Id;

        private Info(String id)
        {
            m_Id = id;
        }

        public String getId()
        {
            return m_Id;
        }
    }
}
