package org.matomo.sdk;

public final class R {
    private R() {

    }

    public static final class id {
        private id() {

        }

        public static final int view_tree_lifecycle_owner = 0x7f090254;
    }

    public static final class string {
        private string() {

        }

        public static final int app_name = 0x7f0f0021;

        public static final int clear_log = 0x7f0f00dd;

        public static final int live = 0x7f0f0189;
        public static final int log_send_no_app = 0x7f0f018c;
        public static final int placeholder = 0x7f0f01a9;
        public static final int share = 0x7f0f01d6;
    }

    public static final class xml {
        private xml() {

        }

        public static final int provider_paths = 0x7f120000;
    }
}
