/*
 * RxJava retryWhen handler that resubscribes after a fixed delay for up to maxRetries errors, then
 * passes the next error through. Each error is mapped either to a timer, whose emission triggers
 * resubscription, or to an error that ends the stream.
 */
package com.valledor.networkface.exception.handler;

import com.valledor.networkface.launcher.NetworkFace;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * desc   :  失败重连
 */

public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;

    private final int retryDelay;

    private final TimeUnit retryTimeUnit;

    /**
     * Counts errors over the object's whole lifetime and is never reset, so an instance shared by
     * several streams spends one budget across all of them.
     */
    private int retryCount;


    public RetryWithDelay(int maxRetries, int retryDelaySecond) {
        this(maxRetries, retryDelaySecond, TimeUnit.SECONDS);
    }

    public RetryWithDelay(int maxRetries, int retryDelay, TimeUnit retryTimeUnit) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.retryTimeUnit = retryTimeUnit;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
        return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(@NonNull Throwable throwable) throws Exception {
                // Example: with maxRetries 2, the first two errors each wait retryDelay and
                // resubscribe; the third error makes retryCount 3 and is re-emitted, which
                // terminates the stream with that error.
                if (++retryCount <= maxRetries) {
                    NetworkFace.logger.d("NetworkFace::", "Observable get error, it will try after " + retryDelay + " second, retry count " + retryCount);
                    return Observable.timer(retryDelay, retryTimeUnit);
                }else{
                    return Observable.error(throwable);
                }
            }
        });
    }
}
