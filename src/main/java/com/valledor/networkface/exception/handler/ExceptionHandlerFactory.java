/*
 * Holds a single process-wide listener that maps a caught Throwable to the Throwable passed
 * downstream. createFactory builds the one instance with double-checked locking, and
 * handleException forwards each call to that listener.
 */
package com.valledor.networkface.exception.handler;

import android.content.Context;
import android.support.annotation.NonNull;

import com.valledor.networkface.exception.listener.ResponseExceptionListener;

public class ExceptionHandlerFactory {
    /**
     * volatile so the unlocked read in createFactory sees a fully constructed instance.
     */
    private static volatile ExceptionHandlerFactory instance = null;

    private ResponseExceptionListener responseExceptionListener;

    private ExceptionHandlerFactory(ResponseExceptionListener responseExceptionListener) {
        this.responseExceptionListener = responseExceptionListener;
    }

    Throwable handleException(@NonNull Context context, Throwable e) {
        return responseExceptionListener.handleResponseException(context, e);
    }

    public static ExceptionHandlerFactory createFactory(ResponseExceptionListener responseExceptionListener) {
        if (instance == null) {
            synchronized (ExceptionHandlerFactory.class) {
                if (instance == null) {
                    // Only the first call's listener takes effect; later calls return the existing
                    // instance and ignore their argument. A null listener falls back to
                    // ResponseExceptionListener.DEFAULT.
                    instance = new ExceptionHandlerFactory(responseExceptionListener == null ? ResponseExceptionListener.DEFAULT : responseExceptionListener);
                }
            }
        }
        return instance;
    }



}
