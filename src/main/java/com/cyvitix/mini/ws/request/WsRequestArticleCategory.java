/*
 * Holds four public string fields: category, limit, page and tag.
 */
package com.cyvitix.mini.ws.request;

public class WsRequestArticleCategory {

    public String category;
    public String limit;
    public String page;
    public String tag;

}
