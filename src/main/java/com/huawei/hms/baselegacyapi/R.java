package com.huawei.hms.baselegacyapi;

public final class R {
    private R() {
        // Nothing to do.
    }

    public static final class color {
        public static final int emui_color_gray_1 = 0x7f05004f;
        public static final int emui_color_gray_10 = 0x7f050050;
        public static final int emui_color_gray_7 = 0x7f050051;

        private color() {
            // Nothing to do.
        }
    }

    public static final class id {
        public static final int enable_service_text = 0x7f08009c;

        private id() {
            // Nothing to do.
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 0x7f0b001d;

        private layout() {
            // Nothing to do.
        }
    }

    public static final class string {
        public static final int hms_apk_not_installed_hints = 0x7f0f00d1;
        public static final int hms_bindfaildlg_message = 0x7f0f00d2;
        public static final int hms_bindfaildlg_title = 0x7f0f00d3;
        public static final int hms_confirm = 0x7f0f00d4;
        public static final int hms_is_spoof = 0x7f0f00d5;
        public static final int hms_spoof_hints = 0x7f0f00d7;

        private string() {
            // Nothing to do.
        }
    }

    public static final class style {
        public static final int Base_Translucent = 0x7f1000a3;

        private style() {
            // Nothing to do.
        }
    }
}
