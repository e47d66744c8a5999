package com.zhy.http.okhttp.b;

import okhttp3.g;

/**
 * Stand-in for the HTTP helper's string callback; both methods are called on the main thread.
 */
public abstract class b_2 {
    public abstract void a(String response, int id);

    public abstract void a(g call, Exception e, int id);
}
