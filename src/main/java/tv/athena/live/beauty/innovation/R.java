package tv.athena.live.beauty.innovation;

public final class R {
    private R() {
    }

    public static final class string {
        public static int a = 2131689502;

        private string() {
        }
    }
}
