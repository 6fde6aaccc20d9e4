package com.zallevex.tclrc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zallevex.tclrc";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tclrc";
    public static final int VERSION_CODE = 2003111052;
    public static final String VERSION_NAME = "1.1.6";
}
