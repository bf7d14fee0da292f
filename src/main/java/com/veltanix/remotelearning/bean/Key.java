/*
 * Names of the result-code and record fields in response JSON.
 */
package com.veltanix.remotelearning.bean;

public class Key {
    public static final String RESULT_CODE = "resultCode";
    public static final String RECORD = "record";
}
