// Stand-in for the Google Mobile Ads AdMob adapter: the key of the network extras and the adapter that serves every stand-in ad.
package com.google.ads.mediation.admob;

public class AdMobAdapter
{
}
