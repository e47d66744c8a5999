package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.b.b_2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.g;

/**
 * Stand-in for the HTTP helper's form POST builder, on real OkHttp: d() starts a form, a(url) sets
 * the URL, a(key, value) adds a field, a() builds and b(callback) sends it. The callback runs on
 * the main thread.
 */
public class a_2 {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final FormBody.Builder form = new FormBody.Builder();
    private String url;

    public static a_2 d() {
        return new a_2();
    }

    public a_2 a(String url) {
        this.url = url;
        return this;
    }

    public a_2 a(String key, String value) {
        form.add(key, value);
        return this;
    }

    public a_2 a() {
        return this;
    }

    public void b(final b_2 callback) {
        Call call = client.newCall(new Request.Builder().url(url).post(form.build()).build());
        final g wrapped = new g(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> callback.a(wrapped, e, 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                if (response.isSuccessful()) {
                    main.post(() -> callback.a(body, 0));
                } else {
                    main.post(() -> callback.a(wrapped, new IOException("HTTP " + response.code()), 0));
                }
            }
        });
    }
}
