/*
 * Takes a photo with the system camera and saves it to a file the app owns. takePic requests
 * camera and storage permissions through RxPermissions. On success, goCamera creates an empty JPEG
 * file in the app's external pictures folder, builds a Uri for it, hands the path and Uri to the
 * listener, and launches the camera with that Uri as output. The caller must keep those values and
 * read the file when the result for requestCode returns. Denied permissions or a failed file
 * creation show a toast and open no camera.
 */
package com.veltanix.cyry.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: 拍照管理类
 */
public class CameraManager {

    private String mCameraSavePath;
    private Uri mUri;

    public void takePic(Activity activity, CameraListener listener, String cameraSavePath, Uri uri, int requestCode) {
        this.mCameraSavePath = cameraSavePath;
        this.mUri = uri;
        RxPermissions rxPermissions = new RxPermissions(activity);
        // request emits one boolean, which is true only when all three permissions are granted.
        rxPermissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        goCamera(activity, requestCode, listener);
                    } else {
                        ToastManager.showToast(activity, "请打开相机和存储权限");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastManager.showToast(activity, "权限申请失败" + throwable.getLocalizedMessage());
                    }
                });
    }

    private void goCamera(Activity activity, int requestCode, CameraListener listener) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        File imageFile = null;
        try {
            imageFile = createImageFile(activity);
        } catch (IOException e) {
            e.printStackTrace();
            ToastManager.showToast(activity, "无法创建照片文件");
        }
        // An IOException leaves no file, so the listener is not called and no camera opens.
        if (imageFile == null) {
            return;
        }
        mCameraSavePath = imageFile.getPath();
        // From API 23 the camera app gets a content Uri from the FileProvider whose authority is
        // set in CyryAddressManager. getUriForFile throws if no provider with that authority
        // covers this folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mUri = FileProvider.getUriForFile(activity, CyryAddressManager.authority, imageFile);
        } else {
            mUri = Uri.fromFile(new File(mCameraSavePath));
        }
        // This is called before the camera runs, so the path names a file that is still empty.
        listener.onPictureTaken(mCameraSavePath, mUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        activity.startActivityForResult(intent, requestCode);
    }

    private File createImageFile(Activity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique number between the prefix and suffix, so two photos taken
        // in the same second still get different names.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCameraSavePath = image.getAbsolutePath();
        return image;
    }

    public interface CameraListener {

        void onPictureTaken(String filePath, Uri uri);

    }
}
