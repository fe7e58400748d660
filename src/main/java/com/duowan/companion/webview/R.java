package com.duowan.companion.webview;

public final class R {
    private R() {}
    public static final class color {
        public static int colorFirst = 2131034523;
        public static int colorFourth = 2131034688;
        public static int colorSecond = 2131034529;
        public static int colorThird = 2131034530;
        public static int web_loading_bg = com.yy.dorlania.R.color.web_loading_bg;
        public static int web_loading_text = com.yy.dorlania.R.color.web_loading_text;

        private color() {}
    }

    public static final class drawable {
        public static int drawableFifth = 2131165835;
        public static int drawableFirst = 2131165468;
        public static int drawableFourth = 2131165802;
        public static int drawableSecond = 2131165628;
        public static int drawableSixth = 2131165836;
        public static int drawableThird = 2131165637;
        public static int web_loading_close = com.yy.dorlania.R.drawable.web_loading_close;
        public static int web_loading_progress = com.yy.dorlania.R.drawable.web_loading_progress;
        public static int web_loading_story_bg = com.yy.dorlania.R.drawable.web_loading_story_bg;

        private drawable() {}
    }

    public static final class id {
        public static int idEighteenth = 2131232047;
        public static int idEighth = 2131231411;
        public static int idEleventh = 2131231812;
        public static int idFifteenth = 2131232044;
        public static int idFifth = 2131231408;
        public static int idFirst = 2131231026;
        public static int idFourteenth = 2131232042;
        public static int idFourth = 2131231311;
        public static int idNineteenth = 2131232048;
        public static int idNinth = 2131231413;
        public static int idSecond = 2131231027;
        public static int idSeventeenth = 2131232046;
        public static int idSeventh = 2131231410;
        public static int idSixteenth = 2131232045;
        public static int idSixth = 2131231409;
        public static int idTenth = 2131231416;
        public static int idThirteenth = 2131232041;
        public static int idThird = 2131231215;
        public static int idTwelfth = 2131232040;
        public static int idTwentieth = 2131232049;
        // the names the code looks up, as aapt numbers them in the app's resources
        public static int edit = com.yy.dorlania.R.id.edit;
        public static int input_enter = com.yy.dorlania.R.id.input_enter;
        public static int webview_edit_layout = com.yy.dorlania.R.id.webview_edit_layout;
        public static int iv_right_icon = com.yy.dorlania.R.id.iv_right_icon;
        public static int refresh_layout = com.yy.dorlania.R.id.refresh_layout;
        public static int right_text = com.yy.dorlania.R.id.right_text;
        public static int title_view = com.yy.dorlania.R.id.title_view;
        public static int translucent_title_view = com.yy.dorlania.R.id.translucent_title_view;
        public static int tv_right_title = com.yy.dorlania.R.id.tv_right_title;
        public static int web_container_parent = com.yy.dorlania.R.id.web_container_parent;
        public static int web_fragment_container = com.yy.dorlania.R.id.web_fragment_container;
        public static int web_loading_close = com.yy.dorlania.R.id.web_loading_close;
        public static int web_loading_layout = com.yy.dorlania.R.id.web_loading_layout;
        public static int web_loading_progress = com.yy.dorlania.R.id.web_loading_progress;
        public static int web_loading_root = com.yy.dorlania.R.id.web_loading_root;
        public static int web_loading_svga = com.yy.dorlania.R.id.web_loading_svga;
        public static int web_loading_text = com.yy.dorlania.R.id.web_loading_text;
        public static int web_view = com.yy.dorlania.R.id.web_view;

        private id() {}
    }

    public static final class layout {
        public static int layoutFifth = 2131427782;
        public static int layoutFirst = 2131427361;
        public static int layoutFourth = 2131427552;
        public static int layoutSecond = 2131427484;
        public static int layoutThird = 2131427517;
        public static int keyboard_input_dialog_layout = com.yy.dorlania.R.layout.keyboard_input_dialog_layout;
        public static int activity_web_container = com.yy.dorlania.R.layout.activity_web_container;
        public static int fragment_web_view = com.yy.dorlania.R.layout.fragment_web_view;
        public static int layout_title_right_text = com.yy.dorlania.R.layout.layout_title_right_text;
        public static int layout_web_title_right = com.yy.dorlania.R.layout.layout_web_title_right;

        private layout() {}
    }

    public static final class string {
        public static int stringFirst = 2131689947;
        public static int stringSecond = 2131690060;
        public static int web_loading_story_text = com.yy.dorlania.R.string.web_loading_story_text;
        public static int web_loading_text = com.yy.dorlania.R.string.web_loading_text;

        private string() {}
    }

    public static final class style {
        public static int styleFirst = 2131755777;

        private style() {}
    }
}
