/*
 * Shared app constants: timeouts in milliseconds (10000, 15000 and 30000), a preference key, the
 * FileProvider authority and the request header name.
 */
package com.veltanix.zhxc.bean;

public class ZHXCConstants {
    public final static int TIMEOUT_10 = 1000 * 10;
    public final static int TIMEOUT_15 = 1000 * 15;
    public final static int TIMEOUT_30 = 1000 * 30;
    public static final String SP_KEY_WECHAT_PAY_RROM = "SP_KEY_WECHAT_PAY_RROM";

    public final static String AUTHORITY = "com.veltanix.zhxc.fileprovider";
    // 服务器认证码、clientSN
    public static String authCode = "YOUR_AUTH_CODE";
    /**
     * This field is not final, like authCode above, so both can be reassigned at runtime.
     */
    public static String clientSN = "YOUR_CLIENT_SN";
    // 默认请求头
    public static final String DEFAULT_HEADER = "Authorization";
}
