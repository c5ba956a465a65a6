package com.evdelix.union.dl_base;

public final class R {
    public static final class xml {
        public static final int file_paths=0x7f040000;
    }
    public static final class style {
    	//xml引用时这样：@style/inputDialog
        public static final int inputDialog=0x7f060000;
    }
    public static final class layout {
    	//xml引用时这样：@layout/updata_tips_dialog
        public static final int dialog_layout=0x7f030000;
        
        public static final int tips_dialog=0x7f030001;
        
        public static final int tips_dialog_web=0x7f030002;
        
        public static final int tips_toast=0x7f030003;
        
        public static final int updata_tips_dialog=0x7f030004;
    }
    public static final class id {
    	//xml引用时这样：@id/file_name
        public static final int file_name=0x7f070000;
        
        public static final int file_url=0x7f070001;
        
        public static final int title=0x7f070002;
        
        public static final int msg=0x7f070003;
        
        public static final int button=0x7f070004;
        
        public static final int extra=0x7f070005;
        
        public static final int page=0x7f070006;
        
        public static final int install=0x7f070007;
        
        public static final int cancel=0x7f070008;
    }
    public static final class drawable {
    	//xml引用时这样：@drawable/bg_border_r6
        public static final int bg_border_r6=0x7f020000;
        
        public static final int button_blue_r6=0x7f020001;
    }

}
