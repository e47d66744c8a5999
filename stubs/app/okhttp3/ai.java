package okhttp3;

import java.io.IOException;

import okio.BufferedSink;

/**
 * Facade for OkHttp's RequestBody under its shrunk name: static a(ac, String) creates one. It is a
 * real RequestBody, so Retrofit sends it as it is.
 */
public final class ai extends RequestBody {
    private final RequestBody body;

    private ai(RequestBody body) {
        this.body = body;
    }

    public static ai a(ac type, String content) {
        return new ai(RequestBody.create(type.type, content));
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}
