package com.selririx.pediatrics;

/**
 * Automatically generated file. DO NOT MODIFY
 *
 * @noinspection ALL
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.selririx.pediatrics";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "nightlyRegression";
    public static final int VERSION_CODE = 480;
    public static final String VERSION_NAME = "4.6.0";
    // Field from product flavor: nightly
    public static final String FLAVOR_nightly = "nightly";
    // Field from product flavor: regression
    public static final String FLAVOR_regression = "regression";
}
