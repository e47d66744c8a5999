package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Stand-in for the HTTP helper's string callback; both methods are called on the main thread.
 */
public abstract class StringCallback {
    public abstract void onResponse(String response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
