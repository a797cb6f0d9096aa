// Stand-in for Play Asset Delivery's AssetPackLocation: where an installed pack's files are.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation
{
    private final String m_AssetsPath;

    AssetPackLocation(String assetsPath)
    {
        m_AssetsPath = assetsPath;
    }

    public String assetsPath()
    {
        return m_AssetsPath;
    }
}
