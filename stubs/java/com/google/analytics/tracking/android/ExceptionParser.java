// Stand-in for Google Analytics v2's ExceptionParser: GA v2 for Android is served by no registry.
package com.google.analytics.tracking.android;

/**
 * Gives the description an uncaught exception is reported with.
 */
public interface ExceptionParser {
	String getDescription(String threadName, Throwable t);
}
