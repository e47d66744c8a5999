package retrofit2;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Facade for Retrofit's Call under its shrunk name: a() executes, a(d) enqueues with the callback
 * run on the main thread.
 */
public final class b<T> {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final Call<T> call;

    b(Call<T> call) {
        this.call = call;
    }

    public s<T> a() throws IOException {
        return new s<>(call.execute());
    }

    public void a(final d<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                main.post(() -> callback.a(b.this, new s<>(response)));
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                main.post(() -> callback.a(b.this, t));
            }
        });
    }
}
