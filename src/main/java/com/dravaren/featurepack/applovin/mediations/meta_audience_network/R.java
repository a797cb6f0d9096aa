package com.dravaren.featurepack.applovin.mediations.meta_audience_network;

/**
 * Wrapper class for app resources.
 */
public final class R {
    private R() {
    }
}
