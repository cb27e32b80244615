package com.telraren.eitvcloudapi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.telraren.eitvcloudapi";
    public static final String BUILD_TYPE = "release";
    public static final int PORTAL_APP_ID = 0;
    public static final boolean IS_APP_PORTAL = false;
}
