package com.dravaren.featurepack.advertisements;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R
{
    private R()
    {
    }
}
