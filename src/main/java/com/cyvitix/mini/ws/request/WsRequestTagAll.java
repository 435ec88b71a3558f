/*
 * Holds two public string fields, limit and page, with no methods.
 */
package com.cyvitix.mini.ws.request;

public class WsRequestTagAll {

    public String limit;
    public String page;

}
