package com.tools.xupdate.http;

import android.os.Handler;
import android.os.Looper;

import com.tools.utils.VolleyUtil.VolleyInit;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * XUpdate's network layer over OkHttp 3: the version check as a GET with query parameters or a
 * POST form. URLs go through VolleyInit.rewriteUrl, so the rv.server setting applies here too.
 * Callbacks run on the main thread, where XUpdate shows its dialog.
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, Map<String, Object> params, IUpdateHttpService.Callback callBack) {
        HttpUrl.Builder builder = HttpUrl.get(VolleyInit.rewriteUrl(url)).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, Object> params, IUpdateHttpService.Callback callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        enqueue(new Request.Builder().url(VolleyInit.rewriteUrl(url)).post(body.build()).build(), callBack);
    }

    /**
     * The body of a 2xx reply goes to onSuccess; a failed connection or any other status to
     * onError.
     */
    private void enqueue(Request request, final IUpdateHttpService.Callback callBack) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final String result = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
