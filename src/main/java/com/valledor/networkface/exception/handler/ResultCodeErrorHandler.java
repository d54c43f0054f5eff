package com.valledor.networkface.exception.handler;

import io.reactivex.functions.Function;

/**
 * Checks the result code in a reply: the function returns the reply when the code means success
 * and throws otherwise (usually a DefaultExceptionHandler.ServerException).
 */
public interface ResultCodeErrorHandler {

    <T> Function<T, T> getResultCodeErrorHandler();
}
