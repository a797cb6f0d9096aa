package com.dravaren.featurepack.admob.admobmodule;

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

        public static int ADMOBAPPID = 0x7f100000;
    }
}
