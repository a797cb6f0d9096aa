package com.dravaren.sparkstore.google.services;

public final class R {
    private R() {}

    public static final class string {
        public static int GOOGLE_PLAY_APP_ID = 0x7F100003;

        private string() {}
    }
}
