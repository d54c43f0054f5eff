/*
 * Strategy that takes a Context and a caught Throwable and returns the Throwable that is passed
 * downstream.
 */
package com.valledor.networkface.exception.listener;

import android.content.Context;
import android.support.annotation.NonNull;

import com.valledor.networkface.exception.handler.DefaultExceptionHandler;

/**
 * 对抛出的异常进行统一处理
 *
 * 处理完成后会将异常抛给下游
 *
 * 默认的异常统一全局处理，{@link DefaultExceptionHandler} 已经对大部分异常进行统一处理
 *
 * 但不同的项目对于异常的处理不同，此时需要外部进行异常处理
 *
 */

public interface ResponseExceptionListener {

    /**
     * Returns null in place of any Throwable, so the original error is dropped.
     */
    ResponseExceptionListener EMPTY = (context, e) -> null;

    /**
     * Ignores the context; ExceptionHandlerFactory uses this when it is given no listener.
     */
    ResponseExceptionListener DEFAULT = (context, e) -> DefaultExceptionHandler.handlerException(e);

    Throwable handleResponseException(@NonNull Context context, Throwable throwable);
}
