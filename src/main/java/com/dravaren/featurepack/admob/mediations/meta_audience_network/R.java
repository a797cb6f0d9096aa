package com.dravaren.featurepack.admob.mediations.meta_audience_network;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R
{
    private R()
    {
    }
}
