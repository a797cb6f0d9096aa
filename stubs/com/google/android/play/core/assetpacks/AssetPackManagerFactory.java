// Stand-in for Play Asset Delivery's AssetPackManagerFactory: one pack manager per application;
// the packs it serves are the sub-folders of the folder that setPackSource names.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.io.File;

public class AssetPackManagerFactory
{
    private static volatile File s_PackSource;
    private static AssetPackManager s_Instance;

    private AssetPackManagerFactory()
    {
    }

    /**
     * Test hook: the folder whose sub-folders are the packs on offer, one sub-folder per pack,
     * named as the pack (null: no pack is on offer).
     */
    public static void setPackSource(File folder)
    {
        s_PackSource = folder;
    }

    static File getPackSource()
    {
        return s_PackSource;
    }

    public static synchronized AssetPackManager getInstance(Context context)
    {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (s_Instance == null || s_Instance.getContext() != application)
            s_Instance = new AssetPackManager(application);
        return s_Instance;
    }
}
