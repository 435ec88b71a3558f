/*
 * Service failure caused by an underlying throwable, kept as the cause.
 */
package com.cyvitix.mini.error;

public final class ConnectionException extends ServiceException {

    public ConnectionException(Throwable throwable) {
        super(throwable);
    }

}
