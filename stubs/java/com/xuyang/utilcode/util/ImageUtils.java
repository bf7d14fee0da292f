// Stand-in for the xuyang utilcode library's ImageUtils (not served): photo orientation, rotation, scaling, JPEG and base64.
package com.xuyang.utilcode.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.xuyang.devtools.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static int readPictureDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap compressByQuality(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decodeBase64ToBitmap(String base64) {
        return ImageUtil.decodeBase64ToBitmap(base64);
    }

    public static String encodeBitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        return ImageUtil.encodeBitmapToBase64(bitmap, format, quality);
    }

    public static Bitmap streamBitmap(Context context, int resId) {
        return ImageUtil.streamBitmap(context, resId);
    }
}
