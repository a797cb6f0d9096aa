// Stand-in for Google Mobile Ads' AdapterStatus: how one adapter's initialization went.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus
{
    String getDescription();

    int getLatency();
}
