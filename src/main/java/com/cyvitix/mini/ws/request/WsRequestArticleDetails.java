/*
 * Holds a single public string field, id, with no behaviour.
 */
package com.cyvitix.mini.ws.request;

public class WsRequestArticleDetails {

    public String id;

}
