package ca.galdanex.crysp.datacollector;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int action_settings=0x7f08000e;
        public static final int begin_button=0x7f080003;
        public static final int controls_layout=0x7f08000a;
        public static final int down_swipe_count=0x7f080007;
        public static final int existing_users_spinner=0x7f080001;
        public static final int info_text=0x7f080004;
        public static final int left_swipe_count=0x7f080008;
        public static final int next_pic=0x7f08000c;
        public static final int prev_pic=0x7f08000b;
        public static final int radioGroup1=0x7f080002;
        public static final int right_swipe_count=0x7f080009;
        public static final int up_swipe_count=0x7f080006;
        public static final int user_name=0x7f080000;
        public static final int view_type=0x7f080005;
        public static final int webView=0x7f08000d;
    }
    public static final class layout {
        public static final int activity_config=0x7f030000;
        public static final int activity_web=0x7f030001;
    }
    public static final class menu {
        public static final int config=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int begin_label=0x7f050003;
        public static final int new_user_label=0x7f050001;
        public static final int or_label=0x7f050002;
        public static final int title_activity_web=0x7f050004;
    }
    public static final class style {
        /**
            Base application theme.
         */
        public static final int AppBaseTheme=0x7f060000;
        /**
            Application theme.
         */
        public static final int AppTheme=0x7f060001;
    }
}
