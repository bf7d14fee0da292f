/*
 * Turns a Bitmap into JPEG bytes at quality 100, and byte arrays into uppercase hex with two
 * characters per byte.
 */
package com.veltanix.cyry.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    public static byte[] bitmap2byte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask keeps negative bytes positive, so byte -1 prints as "FF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
