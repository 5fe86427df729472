package com.dralatec.bf8;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dralatec.bf8";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "_2";
    public static final int VERSION_CODE = 1740;
    public static final String VERSION_NAME = "1.7.4";
}
