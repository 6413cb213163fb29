package com.bytedance.im.ws;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int just_now = 0x7f0f00dc;
        public static final int minutes_ago = 0x7f0f00df;
        public static final int hours_ago = 0x7f0f00d8;

        private string() {
        }
    }

    public static final class dimen {
        public static final int mohist_utility_large_pad_min_height = 0x7f06006e;
        public static final int mohist_utility_large_pad_min_width = 0x7f06006f;

        private dimen() {
        }
    }
}
