package com.ralriro.nsmy.qk;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_banner=0x7f020002;
        public static final int app_icon=0x7f020001;
        public static final int dc_splash=0x7f020003;
        public static final int ic_launcher=0x7f020000;
        public static final int qk_game_load01=0x7f020004;
        public static final int qk_game_load02=0x7f020005;
        public static final int qk_game_load03=0x7f020006;
        public static final int qk_game_load04=0x7f020007;
        public static final int qk_game_load05=0x7f020008;
        public static final int qk_game_load06=0x7f020009;
        public static final int qk_game_load07=0x7f02000a;
        public static final int qk_game_load08=0x7f02000b;
        public static final int qk_game_loadbg=0x7f02000c;
        public static final int qk_game_loading=0x7f02000d;
    }
    public static final class id {
        public static final int bt_alipay_pay=0x7f090008;
        public static final int bt_wechat_pay=0x7f090009;
        public static final int dc_splash_img=0x7f090014;
        public static final int dc_splash_layout=0x7f090013;
        public static final int drakhorse_content=0x7f09000e;
        public static final int drakhorse_img_bulletin_close=0x7f090002;
        public static final int drakhorse_img_close=0x7f090012;
        public static final int drakhorse_login_root=0x7f090003;
        public static final int drakhorse_sure_root=0x7f09000d;
        public static final int drakhorse_tv_back=0x7f090001;
        public static final int drakhorse_tv_cancle=0x7f090010;
        public static final int drakhorse_tv_item=0x7f090011;
        public static final int drakhorse_tv_sure=0x7f09000f;
        public static final int ll_account_screen=0x7f090000;
        public static final int ll_dialog_root=0x7f09000a;
        public static final int qk_img_loading=0x7f090015;
        public static final int rl_native_pay_root=0x7f090004;
        public static final int rl_product_title=0x7f090005;
        public static final int tv_auth_account=0x7f09000b;
        public static final int tv_product_price_title=0x7f090007;
        public static final int tv_product_title=0x7f090006;
        public static final int tv_text=0x7f09000c;
    }
    public static final class layout {
        public static final int dc_splash=0x7f040000;
        public static final int qk_game_view_loading=0x7f040001;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int UnityThemeSelector=0x7f080000;
        public static final int qk_game_style_loading=0x7f080001;
    }
}
