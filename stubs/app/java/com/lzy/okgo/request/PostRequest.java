/*
 * Stand-in for OkGo's PostRequest (com.lzy.okgo, not served): a form POST (multipart when a
 * file is among the params) with headers, sent with the client given to OkGo.init, retried
 * OkGo's retry count times when no answer comes; the callback runs on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {
    private final String url;
    private final Request.Builder builder = new Request.Builder();
    private final List<String[]> params = new ArrayList<>();
    private final List<Object[]> files = new ArrayList<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    /**
     * The cache mode is ignored in this stub and every request goes to the network, unlike OkGo,
     * which reads from or writes to its cache according to the mode given.
     */
    public PostRequest<T> cacheMode(CacheMode cacheMode) {
        return this;
    }

    public PostRequest<T> headers(String key, String value) {
        builder.header(key, value == null ? "" : value);
        return this;
    }

    public PostRequest<T> params(String key, String value) {
        params.add(new String[]{key, value == null ? "" : value});
        return this;
    }

    public PostRequest<T> params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest<T> params(String key, long value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest<T> params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    public PostRequest<T> params(String key, File file) {
        files.add(new Object[]{key, file});
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        builder.url(OkGo.serverUrl(url)).post(body());
        final Request request = builder.build();
        new Thread(() -> {
            Response<String> response = null;
            IOException failure = null;
            for (int i = 0; i <= OkGo.getInstance().getRetryCount() && response == null; i++) {
                try (okhttp3.Response answer = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
                    response = new Response<>(answer.code(), answer.body() == null ? "" : answer.body().string(), answer.message());
                } catch (IOException e) {
                    failure = e;
                }
            }
            final Response<String> result = response;
            final String error = failure == null ? "" : String.valueOf(failure.getMessage());
            mainHandler.post(() -> {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(new Response<>(-1, null, error));
                }
            });
        }).start();
    }

    private RequestBody body() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : params) {
                form.add(param[0], param[1]);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] param : params) {
            multipart.addFormDataPart(param[0], param[1]);
        }
        for (Object[] file : files) {
            File f = (File) file[1];
            multipart.addFormDataPart((String) file[0], f.getName(),
                    RequestBody.create(f, MediaType.parse("application/octet-stream")));
        }
        return multipart.build();
    }
}
