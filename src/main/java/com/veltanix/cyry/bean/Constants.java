/*
 * Shared constants: three request timeouts in milliseconds, used for Volley requests such as the
 * test-list fetch, plus a camera request code and a key string.
 */
package com.veltanix.cyry.bean;

public class Constants {
    public final static int TIMEOUT_10 = 10000;

    public final static int TIMEOUT_15 = 15000;

    public final static int TIMEOUT_30 = 30000;

    public static final int CAMERA_REQUEST_CODE = 8;

    public static final String SP_KEY_STU_PHOTO = "SP_KEY_STU_PHOTO";
}
