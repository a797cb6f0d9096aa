// Stand-in for Play Asset Delivery's AssetPackErrorCode: why a pack request failed (0 or negative,
// so no code collides with a status).
package com.google.android.play.core.assetpacks.model;

public final class AssetPackErrorCode
{
    public static final int NO_ERROR = 0;
    public static final int PACK_UNAVAILABLE = -2;
    public static final int NETWORK_ERROR = -6;
    public static final int INTERNAL_ERROR = -100;

    private AssetPackErrorCode()
    {
    }
}
