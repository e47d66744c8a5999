/*
 * Redirects every request made through this OkHttp client to the host that ApiSwitch currently
 * returns, which is read fresh on each call.
 */
package com.brameza.xuepay.util.signing;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import brameza.commerce.api.ApiSwitch;
import debug.log.DebugLog;

public class SignInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // url动态切换
        String baseUrl = ApiSwitch.getBaseUrl();
        DebugLog.log("", baseUrl);
        HttpUrl apiUrl = HttpUrl.parse(baseUrl);  // api主机地址
        // Only the scheme, host and port come from the base URL; the request keeps its own path
        // and query.
        HttpUrl finalUrl = request.url().newBuilder()
                .scheme(apiUrl.scheme())
                .host(apiUrl.host())
                .port(apiUrl.port()).build();

        return chain.proceed(request.newBuilder().url(finalUrl).build());
    }
}
