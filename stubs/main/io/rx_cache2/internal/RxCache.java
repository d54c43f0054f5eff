package io.rx_cache2.internal;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.victoralbertos.jolyglot.GsonSpeaker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Stand-in for RxCache 2 (not served by a registry). {@link #using(Class)} returns a provider for an
 * interface whose methods have the form {@code Observable<T> name(Observable<T> loader)}: the first
 * call of a method passes on what its loader emits and keeps the last value as a JSON file named
 * after the method in the persistence directory; later calls serve that file without subscribing
 * to the loader. {@link #evictAll()} deletes the files.
 */
public final class RxCache {
    private final File cacheDirectory;
    private final GsonSpeaker jolyglot;

    private RxCache(File cacheDirectory, GsonSpeaker jolyglot) {
        this.cacheDirectory = cacheDirectory;
        this.jolyglot = jolyglot;
    }

    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers},
                (proxy, method, args) -> provide(method, (Observable<Object>) args[0]));
    }

    public Completable evictAll() {
        return Completable.fromAction(() -> {
            File[] files = cacheDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        });
    }

    private Observable<Object> provide(Method method, Observable<Object> loader) {
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        File record = new File(cacheDirectory, method.getDeclaringClass().getName() + "$" + method.getName() + ".json");
        return Observable.defer(() -> {
            if (record.exists()) {
                try (BufferedSource source = Okio.buffer(Okio.source(record))) {
                    return Observable.just(jolyglot.fromJson(source.readUtf8(), type));
                }
            }
            return loader.doOnNext(value -> save(record, jolyglot.toJson(value, type)));
        });
    }

    private void save(File record, String json) throws IOException {
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            throw new IOException("RxCache::Create cache directory failure!");
        }
        try (BufferedSink sink = Okio.buffer(Okio.sink(record))) {
            sink.writeUtf8(json);
        }
    }

    public static final class Builder {

        public RxCache persistence(File cacheDirectory, GsonSpeaker jolyglot) {
            return new RxCache(cacheDirectory, jolyglot);
        }
    }
}
