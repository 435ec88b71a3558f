/*
 * Checked base exception for service failures, carrying a message, a cause or both.
 */
package com.cyvitix.mini.error;

public class ServiceException extends Exception {

    public ServiceException(String detailMessage) {
        super(detailMessage);
    }

    public ServiceException(Throwable throwable) {
        super(throwable);
    }

    public ServiceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
