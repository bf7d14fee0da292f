/*
 * Keeps the logged-in member's local data. quit clears the stored user and saved photo, and
 * savePhoto downloads the member photo and stores it as base64 text for later face comparison.
 */
package com.veltanix.zhxc.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veltanix.zhxc.bean.User;
import com.xuyang.devtools.util.SPUtil;
import com.xuyang.utilcode.util.ImageUtils;

public class UserManager {

    public static void quit(Context context) {
        // The photo is removed under the same key that savePhoto writes, so no reference photo
        // remains after logout.
        User.setUser(context, null);
        SPUtil.remove(context, "SP_KEY_STU_PHOTO");
    }

    /**
     * 登录后保存会员照片（base64），作为人脸比对的底照
     */
    public static void savePhoto(final Context context, String photoUrl) {
        // A null or empty URL saves nothing and leaves any earlier photo in place.
        if (TextUtils.isEmpty(photoUrl)) {
            return;
        }
        // The application context ties the load to the app rather than to a screen.
        // DiskCacheStrategy.NONE skips Glide's disk cache, so the image is downloaded fresh.
        Glide.with(context.getApplicationContext()).load(photoUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // This runs asynchronously after the download. The bitmap is stored as JPEG at
                // quality 90, encoded to base64.
                SPUtil.put(context, "SP_KEY_STU_PHOTO", ImageUtils.encodeBitmapToBase64(resource, Bitmap.CompressFormat.JPEG, 90));
            }
        });
    }
}
