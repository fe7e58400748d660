package com.yy.mobile.rn.newarch_dorlaNiaNewArch;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.yy.mobile.rn.newarch_dorlaNiaNewArch";

    public static final String BUILD_TYPE = "release";

    public static final String CODEGEN_MODULE_NAME = "react_codegen_DorlaNiaNewArchSpec";
}
