// Stand-in for Google Mobile Ads' FullScreenContentCallback: hears a full-screen ad being shown, clicked, dismissed or failing to show.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
    public void onAdFailedToShowFullScreenContent(AdError adError)
    {
    }

    public void onAdShowedFullScreenContent()
    {
    }

    public void onAdDismissedFullScreenContent()
    {
    }

    public void onAdClicked()
    {
    }
}
