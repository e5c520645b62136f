package az.aliptv.pult;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f090000;
    }

    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f020004;
    }

    public static final class font {
        private font() {}
        public static int plus_jakarta_sans = 0x7f050000;
    }

    public static final class drawable {
        private drawable() {}
        public static int logo_word = 0x7f040007;
        public static int ic_launcher_fg = 0x7f040006;
    }

    public static final class style {
        private style() {}
        public static int Theme_Pult = 0x7f0b0008;
    }
}
