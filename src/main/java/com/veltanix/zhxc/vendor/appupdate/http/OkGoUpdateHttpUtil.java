/*
 * HttpManager for app updates built on one shared OkHttpClient. GET adds the params as query
 * parameters, and POST sends them as a form body. Both go through enqueue, which reads the
 * response on OkHttp's worker thread and then posts the outcome to the main thread through a
 * Handler. Only status 200 counts as success; other codes and IO failures both reach onError.
 */
package com.veltanix.zhxc.vendor.appupdate.http;

import android.os.Handler;
import android.os.Looper;

import com.vector.update_app.HttpManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 版本更新的网络请求（OkHttp），结果回到主线程
 */
public class OkGoUpdateHttpUtil implements HttpManager {
    /**
     * Static, so every instance shares one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL before any request is
        // made.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private void enqueue(Request request, final Callback callBack) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callBack.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the main thread, because string() does blocking IO,
                // can be read only once and closes the body.
                final String body = response.body().string();
                final int code = response.code();
                handler.post(() -> {
                    // Any other code, such as 304 or 201, goes to onError as "服务器错误：304" and so
                    // on.
                    if (code == 200) {
                        callBack.onResponse(body);
                    } else {
                        callBack.onError("服务器错误：" + code);
                    }
                });
            }
        });
    }
}
