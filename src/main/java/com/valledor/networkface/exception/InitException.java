/*
 * An unchecked exception that holds nothing beyond its given message.
 */
package com.valledor.networkface.exception;

public class InitException extends RuntimeException {

    public InitException(String message) {
        super(message);
    }
}
