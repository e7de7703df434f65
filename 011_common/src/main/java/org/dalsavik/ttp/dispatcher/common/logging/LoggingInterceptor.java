/*
 * Interceptor that logs the intercepted method's name at trace level before and after the call and
 * passes the call's result through unchanged.
 */
package org.dalsavik.ttp.dispatcher.common.logging;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingInterceptor
{
    private static final Logger logger = LoggerFactory.getLogger(LoggingInterceptor.class.getName());

    @AroundInvoke
    public Object intercept(InvocationContext ctx) throws Exception
    {
        logger.trace("LoggingInterceptor - before EJB method invoke: " + ctx.getMethod().getName());
        // If proceed throws, the "after" line is skipped and the exception propagates to the
        // caller.
        Object result = ctx.proceed(); // Here the method is invoked
        logger.trace("LoggingInterceptor - after EJB method invoke: " + ctx.getMethod().getName());
        return result;
    }
}
