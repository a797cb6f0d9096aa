package com.dravaren.mopa1.gp;

/** Application specific resource IDs.
 *
 */
public final class R
{
    private R() {}

    public static final class array {
        private array() {}
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903040;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903042;
    }

    public static final class drawable {
        private drawable() {}
        public static int splashscreen = 2131230946;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int icon = 2131623936;
        public static int icon_background = 2131623937;
        public static int icon_foreground = 2131623938;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131755042;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131755062;
        public static int default_web_client_id = 2131755111;
        public static int firebase_database_url = 2131755118;
        public static int gcm_defaultSenderId = 2131755119;
        public static int google_api_key = 2131755120;
        public static int google_app_id = 2131755121;
        public static int google_crash_reporting_api_key = 2131755122;
        public static int google_storage_bucket = 2131755123;
        public static int main_expansion_file_size = 2131755125;
        public static int main_expansion_version_code = 2131755126;
        public static int project_id = 2131755142;
    }

    public static final class style {
        private style() {}
        public static int ApplicationTheme = 2131820549;
        public static int GameActivityTheme = 2131820710;
    }

    public static final class xml {
        private xml() {}
        public static int default_security_config = 2131951620;
    }
}
