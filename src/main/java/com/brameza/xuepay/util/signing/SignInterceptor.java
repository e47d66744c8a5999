package com.brameza.xuepay.util.signing;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ab;
import okhttp3.ah;
import okhttp3.aj;

import brameza.commerce.api.ApiSwitch;
import debug.log.DebugLog;

public class SignInterceptor implements ab {
    @Override
    public aj a(a chain) throws IOException {
        ah request = chain.a();
        // url动态切换
        String baseUrl = ApiSwitch.getBaseUrl();
        DebugLog.log("", baseUrl);
        aa apiUrl = aa.f(baseUrl);  // api主机地址
        aa finalUrl = request.a().p()
                .b(apiUrl.b())
                .d(apiUrl.g())
                .a(apiUrl.h()).c();

        return chain.a(request.f().a(finalUrl).b());
    }
}
