package com.dravaren.featurepack.consentmanagementplatform;

/**
 * Wrapper class for app resources.
 */
public final class R {
    private R() {
    }
}
