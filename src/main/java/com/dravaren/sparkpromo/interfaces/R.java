package com.dravaren.sparkpromo.interfaces;

public final class R {
    private R() {

    }

    public static final class string {
        public static int app_name = 2131755042;

        private string() {

        }
    }

    public static final class mipmap {
        public static int icon = 2131623936;
        public static int notif_icon = 2131623939;

        private mipmap() {

        }
    }
}
