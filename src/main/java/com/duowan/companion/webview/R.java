package com.duowan.companion.webview;

public final class R {
    private R() {}
    public static final class color {
        public static int colorFirst = 2131034523;
        public static int colorFourth = 2131034688;
        public static int colorSecond = 2131034529;
        public static int colorThird = 2131034530;

        private color() {}
    }

    public static final class drawable {
        public static int drawableFifth = 2131165835;
        public static int drawableFirst = 2131165468;
        public static int drawableFourth = 2131165802;
        public static int drawableSecond = 2131165628;
        public static int drawableSixth = 2131165836;
        public static int drawableThird = 2131165637;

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

        private id() {}
    }

    public static final class layout {
        public static int layoutFifth = 2131427782;
        public static int layoutFirst = 2131427361;
        public static int layoutFourth = 2131427552;
        public static int layoutSecond = 2131427484;
        public static int layoutThird = 2131427517;

        private layout() {}
    }

    public static final class string {
        public static int stringFirst = 2131689947;
        public static int stringSecond = 2131690060;

        private string() {}
    }

    public static final class style {
        public static int styleFirst = 2131755777;

        private style() {}
    }
}
