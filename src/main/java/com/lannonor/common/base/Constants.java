/*
 * Shared string constants: a log tag for Retrofit, plus keys for launch-image details and the base
 * URL.
 */
package com.lannonor.common.base;

public class Constants {
    public static final String Retrofit_TAG = "Retrofit";
    public static final String LAUNCH_IMG = "launch_img";
    public static final String LAUNCH_IMG_URL = "launch_img_url";
    public static final String LAUNCH_IMG_NAME = "launch_img_name";
    public static final String LAUNCH_IMG_HEAD = "launch_img_head";
    public static final String SP_KEY_BASE_URL = "SP_KEY_BASE_URL";
}
