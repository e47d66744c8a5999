package retrofit2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ae;

/**
 * Facade for Retrofit under its shrunk name: a(Class) creates a service whose methods return b;
 * builder a: a(String) base URL, a(Converter.Factory), a(ae) client, a() build.
 */
public final class t {
    private final Retrofit retrofit;

    t(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T a(Class<T> service) {
        return retrofit.create(service);
    }

    public static final class a {
        private final Retrofit.Builder builder = new Retrofit.Builder()
                .addCallAdapterFactory(new CallAdapter.Factory() {
                    @Override
                    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                        if (getRawType(returnType) != b.class) {
                            return null;
                        }
                        final Type body = getParameterUpperBound(0, (ParameterizedType) returnType);
                        return new CallAdapter<Object, b<Object>>() {
                            @Override
                            public Type responseType() {
                                return body;
                            }

                            @Override
                            public b<Object> adapt(Call<Object> call) {
                                return new b<>(call);
                            }
                        };
                    }
                });

        public a a(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public a a(Converter.Factory factory) {
            builder.addConverterFactory(factory);
            return this;
        }

        public a a(ae client) {
            builder.client(client.client);
            return this;
        }

        public t a() {
            return new t(builder.build());
        }
    }
}
