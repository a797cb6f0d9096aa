package com.dravaren.featurepack.applovin.applovinmodule;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R
{
    private R()
    {
    }
    
    public static final class string
    {
        private string()
        {
        }

        public static int APPLOVIN_SDK_KEY = 0x7f100001;
    }

}
