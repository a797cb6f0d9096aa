package com.dravaren.spark.kernel;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int splashscreen = 0x7f0800e2;
    }

    public static final class id {
        private id() {}

        public static int splashscreen = 0x7f0900f0;

        public static int splashscreen_background = 0x7f0900f1;

        public static int webview = 0x7f09011f;
    }

    public static final class layout {
        private layout() {}

        public static int splashscreen = 0x7f0c0055;

        public static int webhost = 0x7f0c0057;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f100022;

        public static int low_memory_warning = 0x7f100074;
    }

    public static final class style {
        private style() {}

        public static int SplashScreen = 0x7f1100d3;

        public static int WebHost = 0x7f110136;
    }
}
