/*
 * Checks a photo file against the stored examinee photo through the face-compare service.
 * handlePicPath decodes the file at reduced size, turns it upright by its recorded rotation,
 * resizes it to 480 by 640, and encodes it as base64 JPEG. It then posts that image together with
 * the stored photo as JSON. Each response path sets the static faceCompareRate before getUIResult
 * reports to the listener on the UI thread: a pass at 50 or more, otherwise a failure with the
 * best message available. Failures before the request report directly on the calling thread with
 * an empty image string.
 */
package com.veltanix.cyry.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veltanix.cyry.bean.Constants;
import com.xuyang.utilcode.util.ImageUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 人脸检测管理类
 */
public class FaceDetectManager {

    /**
     * Shared by every call. Each response path writes it before getUIResult reads it, and errors
     * reset it to 0 so an earlier pass cannot carry over.
     */
    static float faceCompareRate;

    public static void handlePicPath(CompleteFaceCompareListener completeFaceCompareListener, String picPath, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, so a 4000 by 3000 photo loads as 1000
            // by 750, one sixteenth of the pixels.
            options.inSampleSize = 4;
            Bitmap photoBitmap = BitmapFactory.decodeFile(picPath, options);
            if (photoBitmap == null) {
                completeFaceCompareListener.completeFaceCompare(false, "无法读取图片", "");
                return;
            }
            if (ImageUtils.readPictureDegree(picPath) != 0) {
                photoBitmap = ImageUtils.rotaingImageView(ImageUtils.readPictureDegree(picPath), photoBitmap);
            }
            Bitmap resizeImage = ImageUtils.resizeImage(photoBitmap, 480, 640);
            final String faceStr = ImageUtils.encodeBitmapToBase64(resizeImage, Bitmap.CompressFormat.JPEG, 90);
            String url = CyryAddressManager.getFaceCompare();
            Map<String, String> map = new HashMap<>();
            // imageA is the stored photo read from preferences; imageB is the new capture.
            map.put("imageA", SPManager.getString(context, Constants.SP_KEY_STU_PHOTO, ""));
            map.put("imageB", faceStr);
            JSONObject jsonObject = new JSONObject(map);
            new XY_VolleyRequest<JSONObject>(context)
                    .jsonObjectRequest(Request.Method.POST, url, jsonObject, null, Constants.TIMEOUT_15,
                            new XY_VolleyCallBackListener<JSONObject>() {
                                @Override
                                public void onSuccessResponse(JSONObject response) {
                                    try {
                                        if (response.getString("resultCode").equals("0")) {
                                            // similarity is scaled to a percentage: "0.62" gives
                                            // 62.0 and passes, while "0.49" gives 49.0 and fails.
                                            faceCompareRate = Float.parseFloat(response.getJSONObject("record").getString("similarity")) * 100;
                                            getUIResult(completeFaceCompareListener, faceStr, "", context);
                                        } else {
                                            faceCompareRate = 0.0f;
                                            getUIResult(completeFaceCompareListener, faceStr, response.getString("msg"), context);
                                        }
                                    } catch (Exception e) {
                                        faceCompareRate = 0.0f;
                                        e.printStackTrace();
                                        // The concatenation keeps the message non-null, so
                                        // getUIResult can call isEmpty on it.
                                        getUIResult(completeFaceCompareListener, faceStr, e.getLocalizedMessage() + "", context);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    faceCompareRate = 0.0f;
                                    getUIResult(completeFaceCompareListener, faceStr, "人脸比对失败，请检查网络后重新拍照", context);
                                }
                            });
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            completeFaceCompareListener.completeFaceCompare(false, error.getLocalizedMessage() + "", "");
        }
    }

    /**
     * Requires context to be an Activity because of the cast. The threshold of 50 is inclusive. An
     * empty message, as on a success code with low similarity, falls back to the low-rate prompt.
     */
    public static void getUIResult(CompleteFaceCompareListener completeFaceCompareListener,
                                   String faceStr, String message, Context context) {
        ((Activity) context).runOnUiThread(() -> {
            if (50f <= faceCompareRate) {
                completeFaceCompareListener.completeFaceCompare(true, "人脸比对通过", faceStr);
            } else {
                completeFaceCompareListener.completeFaceCompare(false, message.isEmpty() ? "人脸比对识别率低，请重新拍照" : message, faceStr);
            }
        });
    }

    public interface CompleteFaceCompareListener {

        void completeFaceCompare(boolean currentStatus, String message, String faceCompareStr);

    }
}
