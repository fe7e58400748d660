package tv.athena.filetransfer;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "tv.athena.filetransfer";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 1406;

    public static final String VERSION_NAME = "2.1.54-yy";
}
