/*
 * RxJava error-resume function that passes each upstream Throwable through the shared
 * ExceptionHandlerFactory and re-emits the result as an error. init must set the static factory
 * before any apply call.
 */
package com.valledor.networkface.exception.handler;

import android.content.Context;
import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class HttpErrorHandlerFunc<T> implements Function<Throwable, Observable<T>> {

    private static ExceptionHandlerFactory mFactory;

    @NonNull
    private Context mContext;

    public static void init(ExceptionHandlerFactory handlerFactory) {
        // Static, so every instance uses whichever factory the latest init call set.
        mFactory = handlerFactory;
    }

    public HttpErrorHandlerFunc(@NonNull Context context) {
        this.mContext = context;
    }

    @Override
    public Observable<T> apply(Throwable throwable) throws Exception {
        return Observable.error(mFactory.handleException(mContext, throwable));
    }
}
