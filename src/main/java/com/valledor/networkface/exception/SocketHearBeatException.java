/*
 * An unchecked exception whose only content is the message passed in.
 */
package com.valledor.networkface.exception;

public class SocketHearBeatException extends RuntimeException {

    public SocketHearBeatException(String message) {
        super(message);
    }
}
