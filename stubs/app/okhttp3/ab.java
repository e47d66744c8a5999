package okhttp3;

import java.io.IOException;

/**
 * Facade for OkHttp's Interceptor under its shrunk name: implement a(chain); the default
 * intercept hands OkHttp's chain over as the inner Chain facade a (a() request, a(ah) proceed).
 */
public interface ab extends Interceptor {
    aj a(a chain) throws IOException;

    @Override
    default Response intercept(final Chain chain) throws IOException {
        return a(new a() {
            @Override
            public ah a() {
                return new ah(chain.request());
            }

            @Override
            public aj a(ah request) throws IOException {
                return new aj(chain.proceed(request.request));
            }
        }).response;
    }

    interface a {
        ah a();

        aj a(ah request) throws IOException;
    }
}
