// Stand-in for Google Mobile Ads' ad inspector listener: hears the inspector close, with null when there was no error.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener
{
    void onAdInspectorClosed(AdError error);
}
