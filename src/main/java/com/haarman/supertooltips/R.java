package com.haarman.supertooltips;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165208;
        public static final int bg_tooltip_padding_bottom = 2131165206;
        public static final int bg_tooltip_padding_left = 2131165204;
        public static final int bg_tooltip_padding_right = 2131165205;
        public static final int bg_tooltip_padding_top = 2131165203;
        public static final int bg_tooltip_pointer_padding_bottom = 2131165207;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837651;
        public static final int quickcontact_drop_shadow = 2130837703;
        public static final int tooltip_arrow_down = 2130837772;
        public static final int tooltip_arrow_up = 2130837773;
        public static final int tooltip_bottom_frame = 2130837774;
        public static final int tooltip_top_frame = 2130837775;
    }

    public static final class id {
        public static final int action_settings = 2131296498;
        public static final int tooltip_bottomframe = 2131296489;
        public static final int tooltip_contentholder = 2131296486;
        public static final int tooltip_contenttv = 2131296487;
        public static final int tooltip_pointer_down = 2131296490;
        public static final int tooltip_pointer_up = 2131296485;
        public static final int tooltip_shadow = 2131296488;
        public static final int tooltip_topframe = 2131296484;
    }

    public static final class layout {
        public static final int tooltip = 2130903092;
    }

    public static final class menu {
        public static final int main = 2131558400;
    }

    public static final class string {
        public static final int action_settings = 2131034167;
        public static final int app_name = 2131034166;
        public static final int hello_world = 2131034168;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230727;
        public static final int AppTheme = 2131230728;
    }
}
