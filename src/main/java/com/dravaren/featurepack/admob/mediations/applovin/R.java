package com.dravaren.featurepack.admob.mediations.applovin;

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
