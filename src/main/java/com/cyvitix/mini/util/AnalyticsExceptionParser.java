/*
 * Builds the analytics crash description from the thread name plus the exception's full stack
 * trace, not just its message.
 */
package com.cyvitix.mini.util;

import com.google.analytics.tracking.android.ExceptionParser;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class AnalyticsExceptionParser implements ExceptionParser {
	@Override
	public String getDescription(String threadName, Throwable  exception) {
		return ("Thread: " + threadName + ", Exception: " + ExceptionUtils.getStackTrace(exception));
	}
}
