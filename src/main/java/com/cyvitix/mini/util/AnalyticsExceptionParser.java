package com.cyvitix.mini.util;

import vendor.lang.exception.stack.util.StackTraceUtil;

import com.google.analytics.tracking.android.ExceptionParser;

/**
 * Sends the full stack trace with the thread name in front, as "Thread: main, Exception: ...".
 */
public class AnalyticsExceptionParser implements ExceptionParser {
	@Override
	public String getDescription(String threadName, Throwable  exception) {
		return ("Thread: " + threadName + ", Exception: " + StackTraceUtil.getStackTrace(exception));
	}
}
