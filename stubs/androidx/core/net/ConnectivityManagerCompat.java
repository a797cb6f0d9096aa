// Stand-in for AndroidX Core's ConnectivityManagerCompat: forwards to the platform.
package androidx.core.net;

import android.net.ConnectivityManager;

public final class ConnectivityManagerCompat
{
    private ConnectivityManagerCompat() {}

    public static boolean isActiveNetworkMetered(ConnectivityManager connectivityManager)
    {
        return connectivityManager.isActiveNetworkMetered();
    }
}
