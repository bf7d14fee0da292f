/*
 * Compares a photo file with the stored reference face and records the result in RemoteManager's
 * shared state. handlePicPath decodes, rotates and shrinks the image, encodes it as Base64 JPEG
 * and, when a reference bitmap is present, posts both images to the face compare endpoint. Every
 * response path sets faceCompareRate and hands off to getUIResult, which on the UI thread compares
 * the rate with the student's samerate threshold, updates the auth flags and calls the listener.
 * The context must be an Activity, because getUIResult casts it.
 */
package com.veltanix.remotelearning.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veltanix.remotelearning.bean.Constants;
import com.xuyang.utilcode.util.ImageUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaceDetectManager {
    public interface CompleteFaceCompareListener {
        void completeFaceCompare(boolean isSuccess, String errorMsg, String face);
    }

    public static void handlePicPath(final CompleteFaceCompareListener completeFaceCompareListener, String picPath, final Context context) {
        try {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one quarter of the width and height to limit memory; an unreadable file
            // reports failure at once.
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeFile(picPath, options);
            if (bitmap == null) {
                completeFaceCompareListener.completeFaceCompare(false,"无法读取图片","");
                return;
            }
            // Rotates by the recorded picture degree when it is nonzero, then scales to 480 by 640
            // and encodes as JPEG at quality 90.
            if (ImageUtils.readPictureDegree(picPath) != 0)
                bitmap = ImageUtils.rotaingImageView(ImageUtils.readPictureDegree(picPath), bitmap);
            Bitmap b1 = ImageUtils.resizeImage(bitmap, 480, 640);
            final String posFaceBase64Str = ImageUtils.encodeBitmapToBase64(b1, Bitmap.CompressFormat.JPEG, 90);

            // Without a reference face no request is made: auth is marked CONFORM, the camera flag
            // is cleared and the listener gets false with the encoded photo.
            if (RemoteManager.getInstance().faceFromServerBitmap == null){
                RemoteManager.getInstance().isCameraShow = false;
                RemoteManager.isFaceAuth = RemoteManager.CONFORM;
                completeFaceCompareListener.completeFaceCompare(false, "", posFaceBase64Str);
                return;
            }

            // Cleared before the request, so afterwards takePhotoFaceBase64Str holds a photo only
            // if this attempt passes.
            RemoteManager.faceCompareRate = 0;
            RemoteManager.takePhotoFaceBase64Str = null;

            String url = AddressManager.getFaceCompare();
            Map<String, String> postParams = new HashMap<>();
            // imageA is the saved original avatar from preferences and imageB the new photo; the
            // request sends no headers and times out after 15000 ms.
            postParams.put("imageA", SPManager.getString(context, Constants.SP_KEY_ORIGIN_AVATAR,""));
            postParams.put("imageB", posFaceBase64Str);
            JSONObject jsonObject = new JSONObject(postParams);

            new XY_VolleyRequest<JSONObject>(context).jsonObjectRequest(Request.Method.POST, url, jsonObject, null, 15000, new XY_VolleyCallBackListener<JSONObject>() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        if (response.getString("resultCode").equals("0")) {
                            JSONObject record = response.getJSONObject("record");
                            // Similarity is scaled to a percentage, e.g. "0.87" becomes 87.0 for
                            // the threshold check.
                            RemoteManager.faceCompareRate = Float.parseFloat(record.getString("similarity")) * 100;
                            getUIResult(completeFaceCompareListener, posFaceBase64Str, "", context);
                        } else {
                            RemoteManager.faceCompareRate = 0;
                            getUIResult(completeFaceCompareListener, posFaceBase64Str, response.getString("msg"), context);
                        }
                    } catch (Exception e1) {
                        RemoteManager.faceCompareRate = 0;
                        e1.printStackTrace();
                        getUIResult(completeFaceCompareListener, posFaceBase64Str, e1.getLocalizedMessage() + "", context);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    RemoteManager.faceCompareRate = 0;
                    VolleyErrorManager.checkError(context, error);
                    getUIResult(completeFaceCompareListener, posFaceBase64Str, "人脸比对请求失败，请稍后再试", context);
                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            completeFaceCompareListener.completeFaceCompare(false,e.getLocalizedMessage()+"","");
        }
    }

    public static void getUIResult(final CompleteFaceCompareListener completeFaceCompareListener, final String posFaceBase64Str, final String strError, final Context context) {
        ((Activity) context).runOnUiThread(() -> {
            // Passes when the threshold is at most the rate, e.g. samerate 80 with rate 87 passes;
            // failure paths set the rate to 0 before getting here.
            if (RemoteManager.getInstance().mStudentInfo.getSamerate() <= RemoteManager.faceCompareRate) {
                RemoteManager.takePhotoFaceBase64Str = posFaceBase64Str;
                RemoteManager.isFaceAuth = RemoteManager.CONFORM;
                RemoteManager.getInstance().tOnReStartState = RemoteManager.NONE;
                RemoteManager.getInstance().isCameraShow = false;
                completeFaceCompareListener.completeFaceCompare(true, "人脸比对通过", posFaceBase64Str);
            } else {
                RemoteManager.isFaceAuth = RemoteManager.NONE;
                // An empty error means the comparison ran but scored too low; otherwise the error
                // is shown as a toast and the listener gets an empty message.
                if (TextUtils.isEmpty(strError)) {
                    completeFaceCompareListener.completeFaceCompare(false, "人脸比对识别率低，请重新拍照", posFaceBase64Str);
                } else {
                    Message message = new Message();
                    message.obj = strError;
                    message.what = 4;
                    ToastManager.showToast(context, strError);
                    RemoteManager.faceCompareRate = 0;
                    RemoteManager.getInstance().isCameraShow = false;
                    completeFaceCompareListener.completeFaceCompare(false, "", posFaceBase64Str);
                }
            }
        });
    }
}
