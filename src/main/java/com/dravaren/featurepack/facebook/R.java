package com.dravaren.featurepack.facebook;

public final class R {
    private R() {}

    public static final class string {
        public static int facebook_app_id = 2131755112;
        public static int facebook_client_token = 2131755113;
        public static int fb_login_protocol_scheme = 2131755117;

        private string() {}
    }
    
}
