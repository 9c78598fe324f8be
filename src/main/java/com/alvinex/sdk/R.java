package com.alvinex.sdk;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcherr = 0x7f0a0001;
        public static int splash = 0x7f0a0005;

        private mipmap() {}
    }
}
