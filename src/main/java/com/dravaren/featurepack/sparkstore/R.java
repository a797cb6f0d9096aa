package com.dravaren.featurepack.sparkstore;

/** Application specific resource IDs.
 *
 */
public final class R
{
    private R() {}

    public static final class xml {
        private xml() {}
        public static int network_security_config = 2131951622;
    }
}
