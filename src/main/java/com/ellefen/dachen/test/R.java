package com.ellefen.dachen.test;

/**
 * 自动生成的R文件，每次编译后自动更新文件
 */
public final class R {
    public final static class xml {
        public static final int file_paths = 2130968576;
    }

    public final static class style {
        public static final int inputDialog = 2131099648;
    }

    public final static class string {
        public static final int app_name = 2131034112;
    }

    public final static class layout {
        public static final int dialog_layout = 2130903040;
        public static final int tips_dialog = 2130903041;
        public static final int tips_dialog_web = 2130903042;
        public static final int tips_toast = 2130903043;
        public static final int updata_tips_dialog = 2130903044;
    }

    public final static class id {
        public static final int button = 2131165188;
        public static final int cancel = 2131165192;
        public static final int extra = 2131165189;
        public static final int file_name = 2131165184;
        public static final int file_url = 2131165185;
        public static final int install = 2131165191;
        public static final int msg = 2131165187;
        public static final int page = 2131165190;
        public static final int title = 2131165186;
    }

    public final static class drawable {
        public static final int bg_border_r6 = 2130837504;
        public static final int button_blue_r6 = 2130837505;
    }

    public final static class attr {
    }
}
