/*
 * Wraps a caught Throwable with an integer error code and an optional message, and formats the
 * code and message as text.
 */
package com.valledor.networkface.exception;

import org.jetbrains.annotations.NotNull;

/**
 * 通用异常
 */

public class ResponseExceptionInfo extends Throwable {
    public Throwable throwable ;
    public int error;
    public String message;

    public ResponseExceptionInfo(Throwable throwable, int error){
        this.throwable = throwable;
        this.error = error;
    }

    @Override
    @NotNull
    public String toString() {
        // The constructor never sets message, so it prints as null unless a caller assigns the
        // public field first.
        return "ResponseException{" +
                "error=" + error +
                ", message='" + message + '\'' +
                '}';
    }
}
