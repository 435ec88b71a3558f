/*
 * Holds two public string fields, limit and page, and nothing else.
 */
package com.cyvitix.mini.ws.request;

public class WsRequestArticleNew {

    public String limit;
    public String page;

}
