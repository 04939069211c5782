package com.obsatro.pnd.maplib;

public final class R {
    public static final class raw {
        public static final int fragment = 0x7f040000;
        public static final int ic_map_default_marker = 0x7f040001;
        public static final int vertex = 0x7f040002;
    }
}
