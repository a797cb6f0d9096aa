package com.dravaren.featurepack.admob.mediations.unity_ads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R
{
    private R()
    {
    }
}
