package okhttp3;

/**
 * Facade for OkHttp's MediaType under its shrunk name: static b parse.
 */
public final class ac {
    final MediaType type;

    private ac(MediaType type) {
        this.type = type;
    }

    public static ac b(String type) {
        return new ac(MediaType.get(type));
    }
}
