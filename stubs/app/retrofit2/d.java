package retrofit2;

/**
 * Facade for Retrofit's Callback under its shrunk name: a(call, response) and a(call, failure).
 */
public interface d<T> {
    void a(b<T> call, s<T> response);

    void a(b<T> call, Throwable t);
}
