package com.mobsandgeeks.adapters;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837651;
    }

    public static final class string {
        public static final int library_name = 2131034112;
    }
}
