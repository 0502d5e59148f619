package q.rorbin.verticaltablayout;

public final class R {
    private R() {}

    public static final class styleable {
        public static final int VerticalTabLayout_indicator_color = 0x00000000;
        public static final int VerticalTabLayout_indicator_corners = 0x00000001;
        public static final int VerticalTabLayout_indicator_gravity = 0x00000002;
        public static final int VerticalTabLayout_indicator_width = 0x00000003;
        public static final int VerticalTabLayout_tab_height = 0x00000004;
        public static final int VerticalTabLayout_tab_margin = 0x00000005;
        public static final int VerticalTabLayout_tab_mode = 0x00000006;
        public static final int[] VerticalTabLayout = {
            0x7f030096, 0x7f030097, 0x7f030098, 0x7f030099,
            0x7f030183, 0x7f030184, 0x7f030185
        };

        private styleable() {}
    }

    public static final class string {
        public static final int app_name=0x7f0e0030;

        private string() {}
    }

    public static final class layout {
        public static final int item_qtabview=0x7f0a00a8;

        private layout() {}
    }

    public static final class id {
        public static final int fill=0x7f0800f3;
        public static final int fixed=0x7f0800f9;
        public static final int left=0x7f0801af;
        public static final int right=0x7f080249;
        public static final int scrollable=0x7f08025a;

        private id() {}
    }

    public static final class drawable {
        public static final int man_01_none=0x7f070171;
        public static final int man_01_pressed=0x7f070172;
        public static final int man_02_none=0x7f070173;
        public static final int man_02_pressed=0x7f070174;
        public static final int man_03_none=0x7f070175;
        public static final int man_03_pressed=0x7f070176;
        public static final int man_04_none=0x7f070177;
        public static final int man_04_pressed=0x7f070178;

        private drawable() {}
    }

    public static final class color {
        public static final int colorAccent=0x7f05002a;
        public static final int colorPrimary=0x7f050037;
        public static final int colorPrimaryDark=0x7f050038;

        private color() {}
    }

    public static final class attr {
        public static final int indicator_color=0x7f030096;
        public static final int indicator_corners=0x7f030097;
        public static final int indicator_gravity=0x7f030098;
        public static final int indicator_width=0x7f030099;
        public static final int tab_height=0x7f030183;
        public static final int tab_margin=0x7f030184;
        public static final int tab_mode=0x7f030185;

        private attr() {}
    }
}
