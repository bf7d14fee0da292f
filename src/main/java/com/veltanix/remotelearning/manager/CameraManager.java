/*
 * Asks for camera and storage permissions, then creates a timestamped JPEG file in the app's
 * external pictures folder and starts the system camera to write into it. takePic handles
 * permissions and, only on grant, calls goCamera, which calls createImageFile, builds a URI for
 * the file and hands the path and URI to the listener before launching the capture with the
 * caller's request code. The listener fires before the picture exists, so the caller learns where
 * to look when the activity result arrives.
 */
package com.veltanix.remotelearning.manager;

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

public class CameraManager {
    /**
     * Path and URI of the latest output file; goCamera overwrites the values passed to takePic
     * once the file is created.
     */
    private Uri mUri;
    private String mCameraSavePath;

    public interface CameraListener{
        void onPictureTaken(String cameraSavePath, Uri uri);
    }

    public void takePic(final Activity activity, final CameraListener cameraListener, String cameraSavePath, Uri uri, final int requestCode){
        mCameraSavePath = cameraSavePath;
        mUri = uri;
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE})
                .subscribe(granted -> {
                            // A denial shows a toast and starts no camera; the second consumer
                            // handles an error in the permission stream.
                            if (granted) {
                                goCamera(activity, requestCode, cameraListener);
                            } else {
                                ToastManager.showToast(activity, "权限申请失败，请允许使用相机和存储");
                            }
                        }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                ToastManager.showToast(activity, "权限申请失败" + throwable.getLocalizedMessage());
                            }
                        });
    }

    private void goCamera(Activity activity, int requestCode, CameraListener cameraListener) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        File photoFile = null;
        try {
            photoFile = createImageFile(activity);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the file cannot be created, the method returns without calling the listener or
        // starting the camera.
        if (photoFile == null) {
            return;
        }
        mCameraSavePath = photoFile.getPath();
        // From API 23 a content URI from FileProvider under AddressManager.authority is used;
        // older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mUri = FileProvider.getUriForFile(activity, AddressManager.authority, photoFile);
        } else {
            mUri = Uri.fromFile(new File(mCameraSavePath));
        }
        cameraListener.onPictureTaken(mCameraSavePath, mUri);
        // Grants read access to the URI that is passed as EXTRA_OUTPUT.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        activity.startActivityForResult(takePictureIntent, requestCode);
    }

    private File createImageFile(Activity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a generated number between prefix and suffix, so two shots in the
        // same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Remember the file path
        mCameraSavePath = image.getAbsolutePath();
        return image;
    }

}
