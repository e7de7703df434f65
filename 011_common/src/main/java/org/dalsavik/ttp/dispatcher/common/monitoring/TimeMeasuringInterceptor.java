/*
 * Times each intercepted call with a StopWatch and logs the elapsed milliseconds with the
 * declaring class and method name at trace level, then returns the call's result unchanged; if
 * proceed throws, nothing is logged and the exception propagates.
 */
package org.dalsavik.ttp.dispatcher.common.monitoring;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor for method measuring
 * 
 */
public class TimeMeasuringInterceptor {
	private static final Logger logger = LoggerFactory.getLogger(TimeMeasuringInterceptor.class.getName());

	@AroundInvoke
	public Object intercept(InvocationContext ctx) throws Exception {
		StopWatch watch = new StopWatch();
		watch.reset();
		watch.start();
		Object result = ctx.proceed();
		watch.stop();
		// With no larger units and padding off, "SSS" prints total milliseconds unpadded, e.g.
		// 1500 ms gives "1500".
		logger.trace("### Time: {}ms >> '{}()'", DurationFormatUtils.formatDuration(watch.getTime(), "SSS", false), ctx.getMethod().getDeclaringClass().getCanonicalName() + "." + ctx.getMethod().getName());
		return result;
	}
}
