package com.dravaren.featurepack.updatechecker;

/** Application specific resource IDs.
 *
 */
public final class R
{
    private R() {}
}
