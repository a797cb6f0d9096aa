package com.dravaren.featurepack;

public final class R {
    public static final class id {
        public static int webview = 2131296543;

        private id() {
        }
    }

    public static final class layout {
        public static int internalbrowser = 2131492906;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int icon = 2131623936;

        private mipmap() {
        }
    }

    public static final class style {
        public static int InternalBrowser = 2131820711;

        private style() {
        }
    }

    private R() {
    }
}
