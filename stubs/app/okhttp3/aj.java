package okhttp3;

/**
 * Facade for OkHttp's Response under its shrunk name.
 */
public final class aj {
    final Response response;

    aj(Response response) {
        this.response = response;
    }
}
