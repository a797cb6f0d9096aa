package com.dravaren.featurepack.applovin.mediations.unity_ads;

/**
 * Wrapper class for app resources.
 */
public final class R {
    private R() {
    }
}
