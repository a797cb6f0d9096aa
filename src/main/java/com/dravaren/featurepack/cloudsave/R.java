package com.dravaren.featurepack.cloudsave;

/**
 * Wrapper class for app resources.
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int GOOGLE_PLAY_APP_ID = 0x7f100003;
        public static int default_web_client_id = 0x7f100067;
    }
}
