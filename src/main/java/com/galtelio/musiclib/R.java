package com.galtelio.musiclib;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f020004;

        private color() {}
    }

    public static final class drawable {
        public static int boot_photo_1 = 0x7f040002;
        public static int boot_photo_2 = 0x7f040003;
        public static int boot_photo_3 = 0x7f040004;
        public static int ic_launcher_art = 0x7f04000b;
        public static int ic_launcher_background = 0x7f04000c;
        public static int ic_launcher_foreground = 0x7f04000d;
        public static int ic_launcher_monochrome = 0x7f04000e;
        public static int widget_art_bg = 0x7f040068;
        public static int widget_background = 0x7f040069;

        private drawable() {}
    }

    public static final class font {
        public static int ceviche_one = 0x7f050000;

        private font() {}
    }

    public static final class id {
        public static int widget_art = 0x7f06005e;
        public static int widget_artist = 0x7f06005f;
        public static int widget_next = 0x7f060060;
        public static int widget_play_pause = 0x7f060061;
        public static int widget_prev = 0x7f060062;
        public static int widget_root = 0x7f060063;
        public static int widget_title = 0x7f060064;

        private id() {}
    }

    public static final class layout {
        public static int widget_player = 0x7f08001b;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0a0001;

        private string() {}
    }

    public static final class style {
        public static int Theme_Freeplayer = 0x7f0b000d;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f0d0000;
        public static int widget_player_info = 0x7f0d0001;

        private xml() {}
    }
}
