package okhttp3;

import java.util.concurrent.TimeUnit;

/**
 * Facade for OkHttpClient under its shrunk name; builder a: a/b/c(long, TimeUnit) connect, read
 * and write timeouts, a(ab) adds an interceptor, c() builds.
 */
public final class ae {
    public final OkHttpClient client;

    ae(OkHttpClient client) {
        this.client = client;
    }

    public static final class a {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public a a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public a b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public a c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public a a(ab interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public ae c() {
            return new ae(builder.build());
        }
    }
}
