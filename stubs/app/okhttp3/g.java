package okhttp3;

/**
 * Facade for OkHttp's Call under its shrunk name; it holds the real call.
 */
public class g {
    final Call call;

    public g(Call call) {
        this.call = call;
    }
}
