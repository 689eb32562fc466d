package com.solratix.biblemap;

public final class R {

    private R() { }

    public static final class style {
        public static int Theme_BibleMap = 0x7f0a000a;
        private style() { }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        private mipmap() { }
    }
}
