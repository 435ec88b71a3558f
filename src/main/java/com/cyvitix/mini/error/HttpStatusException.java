/*
 * Service failure for an unexpected HTTP status; the message names the status code and URL, and
 * the URL, code and response body are kept in fields.
 */
package com.cyvitix.mini.error;

public final class HttpStatusException extends ServiceException {

    private final String url;
    private final int    statusCode;
    private final String body;

    public HttpStatusException(String url, int statusCode, String body) {
        super("Invalid status code " + statusCode + " at " + url);
        this.url = url;
        this.statusCode = statusCode;
        this.body = body;
    }
}
