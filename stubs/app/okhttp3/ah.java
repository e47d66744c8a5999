package okhttp3;

/**
 * Facade for OkHttp's Request under its shrunk name: a() url, f() newBuilder; builder a(aa) url,
 * b() build.
 */
public final class ah {
    final Request request;

    ah(Request request) {
        this.request = request;
    }

    public aa a() {
        return new aa(request.url());
    }

    public a f() {
        return new a(request.newBuilder());
    }

    public static final class a {
        private final Request.Builder builder;

        a(Request.Builder builder) {
            this.builder = builder;
        }

        public a a(aa url) {
            builder.url(url.url);
            return this;
        }

        public ah b() {
            return new ah(builder.build());
        }
    }
}
