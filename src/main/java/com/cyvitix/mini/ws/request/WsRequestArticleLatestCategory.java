/*
 * Declares a class with no fields or methods of its own.
 */
package com.cyvitix.mini.ws.request;

public class WsRequestArticleLatestCategory {

    // EMPTY

}
