// Stand-in for Play Asset Delivery's AssetPackStates: the states of the packs a request named.
package com.google.android.play.core.assetpacks;

import java.util.Collections;
import java.util.Map;

public class AssetPackStates
{
    private final Map<String, AssetPackState> m_PackStates;

    AssetPackStates(Map<String, AssetPackState> packStates)
    {
        m_PackStates = Collections.unmodifiableMap(packStates);
    }

    public Map<String, AssetPackState> packStates()
    {
        return m_PackStates;
    }
}
