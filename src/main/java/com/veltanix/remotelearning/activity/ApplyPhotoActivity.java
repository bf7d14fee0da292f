/*
 * Lets the user take a photo, preview it and submit it as a new picture application. Tapping the
 * hint text or the image opens the camera through CameraManager, whose listener records the photo
 * path and Uri. onActivityResult then reads that file, shrinks and rotates it, encodes it as
 * Base64 JPEG into avatarStr and shows a preview. Submit acts only once avatarStr is set, and
 * after the user confirms the dialog, upload posts the string and closes the screen when the
 * server accepts it.
 */
package com.veltanix.remotelearning.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veltanix.remotelearning.R;
import com.veltanix.remotelearning.bean.LUser;
import com.veltanix.remotelearning.manager.AddressManager;
import com.veltanix.remotelearning.manager.CameraManager;
import com.veltanix.remotelearning.manager.RemoteManager;
import com.veltanix.remotelearning.manager.ToastManager;
import com.veltanix.remotelearning.manager.VolleyErrorManager;
import com.xuyang.utilcode.util.FileUtils;
import com.xuyang.utilcode.util.ImageUtils;
import com.xuyang.utilcode.vendor.volley.XY_VolleyCallBackListener;
import com.xuyang.utilcode.vendor.volley.XY_VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拍照申请页面
 */
public class ApplyPhotoActivity extends BaseActivity {

    private Context context = this;
    /**
     * Path and Uri from the last capture; they are passed back into takePic and then overwritten
     * by its listener.
     */
    private String mPhotoPath;
    private Uri mUri;
    private TextView uploadTV;
    private ImageView faceImg;
    /**
     * Base64 JPEG of the current photo; it is null until a photo is processed, and submit does
     * nothing while it is empty.
     */
    private String avatarStr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_photo);
        uploadTV = findViewById(R.id.uploadTV);
        faceImg = findViewById(R.id.faceimg);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView submitTV = findViewById(R.id.submitTV);
        submitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a processed photo the tap does nothing and shows no message.
                if (!TextUtils.isEmpty(avatarStr)) {
                    new MaterialDialog.Builder(context)
                            .title("用户信息提示")
                            .content("我们会尽快审核，过审后需要您重新进入\"理论学习\"，才能完成头像更换.")
                            .positiveText("确定")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    upload();
                                }
                            })
                            .show();
                }
            }
        });
        uploadTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterFaceDetector();
            }
        });
        faceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterFaceDetector();
            }
        });
    }

    private void enterFaceDetector() {
        CameraManager.CameraListener cameraListener = new CameraManager.CameraListener() {
            @Override
            public void onPictureTaken(String path, Uri uri) {
                mPhotoPath = path;
                mUri = uri;
            }
        };
        // 8 is also the request code that onActivityResult checks, so the two must stay equal for
        // the photo to be handled.
        new CameraManager().takePic(this, cameraListener, mPhotoPath, mUri, 8);
    }

    private void upload() {
        // Sets the shared RemoteManager restart state before the request; BaseActivity.onCreate
        // resets it to NONE whenever a screen is created.
        RemoteManager.getInstance().tOnReStartState = RemoteManager.ALERTCANCEL;
        String uploadStuApplyPicUrl = AddressManager.uploadStuApplyPic();
        // BaseActivity's non-cancelable progress dialog stays up until one of the two callbacks
        // dismisses it.
        dialog.show();
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("newPhoto", avatarStr);
        // The body is a JSON object with a single newPhoto field holding the Base64 string.
        JSONObject jsonObject = new JSONObject(bodyMap);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", LUser.getLUser(context).getAccessToken());
        new XY_VolleyRequest<JSONObject>(this).jsonObjectRequest(Request.Method.POST, uploadStuApplyPicUrl, jsonObject, headerMap, 15000, new XY_VolleyCallBackListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    if (response.getString("resultCode").equals("0")) {
                        ToastManager.showToast(context, "提交成功");
                        // Closing returns to the starting screen; ApplyInfoActivity reloads its
                        // list on that return.
                        finish();
                    } else {
                        ToastManager.showToast(context, response.getString("msg"));
                    }
                } catch (Exception e) {
                    ToastManager.showToast(context, getResources().getString(R.string.load_fail));
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                VolleyErrorManager.checkError(context, error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture gives a result code other than RESULT_OK and is ignored.
        if (requestCode == 8 && resultCode == RESULT_OK) {
            String imgPath;
            // Android 6.0 及以上使用拍照回调返回的路径
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imgPath = mPhotoPath;
            } else {
                // Below Android 6.0 the file path is taken from the capture Uri instead.
                imgPath = mUri.getEncodedPath();
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Sample size 4 decodes at a quarter of each side, so a 4000×3000 photo becomes
                // 1000×750, one sixteenth of the pixels, before any rotation or resizing.
                options.inSampleSize = 4;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
                if (bitmap != null) {
                    // A non-zero orientation read from the file is applied so the picture is
                    // upright before it is resized.
                    if (ImageUtils.readPictureDegree(imgPath) != 0) {
                        bitmap = ImageUtils.rotaingImageView(ImageUtils.readPictureDegree(imgPath), bitmap);
                    }
                    bitmap = ImageUtils.resizeImage(bitmap, 480, 640);
                    // JPEG quality is 90; the preview is decoded from this same string, so it
                    // shows exactly what will be uploaded.
                    final String mFaceStr = ImageUtils.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 90);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            faceImg.setImageBitmap(ImageUtils.decodeBase64ToBitmap(mFaceStr));
                        }
                    });
                    // Setting avatarStr lets submit act. The hint is hidden, and the captured file
                    // is deleted, so the encoded string is what remains.
                    avatarStr = mFaceStr;
                    uploadTV.setVisibility(View.INVISIBLE);
                    FileUtils.deleteFile(imgPath);
                } else {
                    // decodeFile returns null when the file cannot be read or decoded.
                    ToastManager.showToast(context, "无法读取图片");
                }
            } catch (Exception e) {
                // Errors here are only logged, and avatarStr keeps any earlier photo.
                e.printStackTrace();
            }
        }
    }

}
