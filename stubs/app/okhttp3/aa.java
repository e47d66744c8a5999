package okhttp3;

/**
 * Facade for OkHttp's HttpUrl under its shrunk name: f parse, b scheme, g host, h port, p
 * newBuilder; builder b scheme, d host, a port, c build.
 */
public final class aa {
    final HttpUrl url;

    aa(HttpUrl url) {
        this.url = url;
    }

    public static aa f(String url) {
        return new aa(HttpUrl.get(url));
    }

    public String b() {
        return url.scheme();
    }

    public String g() {
        return url.host();
    }

    public int h() {
        return url.port();
    }

    public a p() {
        return new a(url.newBuilder());
    }

    public static final class a {
        private final HttpUrl.Builder builder;

        a(HttpUrl.Builder builder) {
            this.builder = builder;
        }

        public a b(String scheme) {
            builder.scheme(scheme);
            return this;
        }

        public a d(String host) {
            builder.host(host);
            return this;
        }

        public a a(int port) {
            builder.port(port);
            return this;
        }

        public aa c() {
            return new aa(builder.build());
        }
    }
}
