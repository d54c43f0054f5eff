/*
 * Collects settings through a builder and keeps only the chosen listener. Each call to
 * getHandlerFactory passes that listener, which may be null, to
 * ExceptionHandlerFactory.createFactory.
 */
package com.valledor.networkface.exception.handler;

import android.content.Context;

import com.valledor.networkface.exception.listener.ResponseExceptionListener;

/**
 * The app's choice of how request failures are mapped, given to HttpConfigInfo. Without a
 * listener the factory falls back to ResponseExceptionListener.DEFAULT.
 */
public class CommonExceptionHandler {

    private ResponseExceptionListener responseExceptionListener;

    private CommonExceptionHandler(Builder builder) {
        this.responseExceptionListener = builder.responseExceptionListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ExceptionHandlerFactory getHandlerFactory() {
        return ExceptionHandlerFactory.createFactory(responseExceptionListener);
    }

    public static final class Builder {
        private Context context;
        private ResponseExceptionListener responseExceptionListener;

        private Builder() {

        }

        /**
         * The context is kept on the builder only; build does not hand it to the handler.
         */
        public Builder with(Context val) {
            context = val;
            return this;
        }

        /**
         * If this is never called, the listener stays null.
         */
        public Builder responseExceptionListener(ResponseExceptionListener val) {
            responseExceptionListener = val;
            return this;
        }

        /**
         * The handler copies the builder's values now, so changing the builder afterwards does not
         * affect a handler that was already built.
         */
        public CommonExceptionHandler build() {
            return new CommonExceptionHandler(this);
        }
    }
}
