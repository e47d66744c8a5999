package retrofit2;

/**
 * Facade for Retrofit's Response under its shrunk name: d() body.
 */
public final class s<T> {
    private final Response<T> response;

    s(Response<T> response) {
        this.response = response;
    }

    public T d() {
        return response.body();
    }
}
