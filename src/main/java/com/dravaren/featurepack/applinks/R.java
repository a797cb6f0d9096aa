package com.dravaren.featurepack.applinks;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R
{
    private R()
    {
    }
}
