/*
 * Holds three public string fields, term, limit and page, nothing more.
 */
package com.cyvitix.mini.ws.request;

public class WsRequestArticleTopPost {

    public String term;
    public String limit;
    public String page;

}
