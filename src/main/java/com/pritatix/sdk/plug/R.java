package com.pritatix.sdk.plug;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131230720;

    }

    public static final class xml{
        private xml(){}

        public static int lt_share_file_paths = 2131427329;
    }

}
