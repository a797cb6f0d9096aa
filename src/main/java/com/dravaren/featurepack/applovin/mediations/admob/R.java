package com.dravaren.featurepack.applovin.mediations.admob;

/**
 * Wrapper class for app resources.
 */
public final class R {
    private R() {
    }
}
