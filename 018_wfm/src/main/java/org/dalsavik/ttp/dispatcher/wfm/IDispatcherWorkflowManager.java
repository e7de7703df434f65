/*
 * Contract for running named workflows, synchronously or as a Future, and for setting up the
 * engine behind them: routes, event notifiers and tracing, plus start and shutdown.
 */
package org.dalsavik.ttp.dispatcher.wfm;

import java.util.concurrent.Future;

import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.support.EventNotifierSupport;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;

public interface IDispatcherWorkflowManager {



    public Object invokeWorkflow(Object dto, String workflow) throws DispatcherException;

    /**
     * Typed variant; in CamelWorkflowManager a reply that is not a DispatcherDto is logged and
     * returned as null.
     */
    public DispatcherDto invokeWorkflow(DispatcherDto dto, String workflow) throws DispatcherException, TimeoutException;

    public <T> Future<T> invokeWorkflowAsync(Object dto, String workflow, Class<T> t) throws DispatcherException, TimeoutException;

    public void shutdown();

    public void start() throws Exception;

    public void addRoutes(RouteBuilder... route) throws Exception;

    public void enableTracing(boolean b);

    public void addNotifier(EventNotifierSupport notifier);
}
