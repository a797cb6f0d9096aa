/*
 * Robolectric shadow that sends PlayAssetDeliveryModule's static asset-pack status and
 * availability notices to Engine.record under their method names and skips the real methods.
 */
package com.dravaren.test;

import com.dravaren.playassetdelivery.PlayAssetDeliveryModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what PlayAssetDeliveryModule tells the engine.
 */
@Implements(PlayAssetDeliveryModule.class)
public class ShadowPlayAssetDeliveryModule
{
    @Implementation
    protected static void notifyAssetPackStatusUpdate(String assetPackName, String errorMessage, long bytesDownloaded,
            long totalBytesToDownload, int packStatus, long requestId)
    {
        // Arguments keep parameter order: indexes 2 and 3 hold the byte counts as Longs, index 4
        // the Integer pack status and index 5 the request id.
        Engine.record("notifyAssetPackStatusUpdate", assetPackName, errorMessage, bytesDownloaded, totalBytesToDownload,
                packStatus, requestId);
    }

    @Implementation
    protected static void notifyAssetPacksAvailability(long queryId, boolean available)
    {
        Engine.record("notifyAssetPacksAvailability", queryId, available);
    }
}
