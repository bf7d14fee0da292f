// Stand-in for update-app's UpdateAppManager (not served): fetches the update URL through the given HttpManager,
// hands the reply to parseJson, then calls hasNewApp or noNewApp; its dialog shows the bean's title and log.
// Downloading and installing the APK is left to the device (the dialog hands the APK's URL to the system).
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.util.HashMap;

public class UpdateAppManager {
    private final Builder builder;
    private UpdateAppBean bean;

    private UpdateAppManager(Builder builder) {
        this.builder = builder;
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                try {
                    bean = callback.parseJson(result);
                } catch (Exception e) {
                    bean = null;
                    if (builder.exceptionHandler != null) {
                        builder.exceptionHandler.onException(e);
                    }
                }
                if (bean != null && bean.isUpdate()) {
                    callback.hasNewApp(bean, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        if (builder.post) {
            builder.httpManager.asyncPost(builder.updateUrl, new HashMap<String, String>(), answer);
        } else {
            builder.httpManager.asyncGet(builder.updateUrl, new HashMap<String, String>(), answer);
        }
    }

    public void showDialogFragment() {
        final Activity activity = builder.activity;
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setIcon(builder.topPic)
                .setTitle(bean.getUpdateDefDialogTitle())
                .setMessage(bean.getUpdateLog())
                .setCancelable(!bean.isConstraint())
                .setPositiveButton("升级", (d, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getApkFileUrl()))));
        if (!bean.isConstraint()) {
            dialog.setNegativeButton("以后再说", (d, which) -> d.cancel());
            dialog.setOnCancelListener(d -> {
                if (builder.dialogListener != null) {
                    builder.dialogListener.onUpdateNotifyDialogCancel(bean);
                }
            });
        }
        AlertDialog shown = dialog.show();
        shown.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(builder.themeColor);
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private ExceptionHandler exceptionHandler;
        private boolean post;
        private int topPic, themeColor;
        private IUpdateDialogFragmentListener dialogListener;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder handleException(ExceptionHandler handler) {
            this.exceptionHandler = handler;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setTopPic(int topPic) {
            this.topPic = topPic;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setUpdateDialogFragmentListener(IUpdateDialogFragmentListener listener) {
            this.dialogListener = listener;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
