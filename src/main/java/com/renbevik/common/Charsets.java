/*
 * Holds one shared UTF-8 Charset so callers need not look it up.
 */
package com.renbevik.common;

import java.nio.charset.Charset;

public class Charsets {
    public static final Charset UTF8 = Charset.forName("UTF-8");
}
