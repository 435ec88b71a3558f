/*
 * Holds six public summary strings, first through sixth, with no methods.
 */
package com.cyvitix.mini.ds.model;

/**
 * 
 * 記事のサマリーモデル.
 * 
 */
public final class ArticleSummary {
	
	public String first;
	
	public String second;
	
	public String third;
	
	public String fourth;

	public String fifth;

	public String sixth;

	
}
