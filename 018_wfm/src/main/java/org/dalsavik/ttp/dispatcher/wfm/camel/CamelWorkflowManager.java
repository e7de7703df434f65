/*
 * Runs dispatcher workflows on one embedded Camel context, exposed as a startup singleton EJB with
 * local and remote views. After injection, init registers the ActiveMQ component when
 * configuration enables it, gives Camel's ejb component a JBoss EJB client naming context and adds
 * the DispatcherWorkflow routes. The context only starts when start is called, after a check that
 * every required workflow endpoint exists. Calls send the dto to a workflow URI through one lazily
 * created ProducerTemplate and turn Camel failures into DispatcherException or TimeoutException.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel;

import java.util.Hashtable;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Lock;
import javax.ejb.Remote;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.camel.CamelContext;
import org.apache.camel.CamelExecutionException;
import org.apache.camel.ExchangeTimedOutException;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.ejb.EjbComponent;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.support.EventNotifierSupport;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.workflow.ServiceWorkflows;
import org.dalsavik.ttp.dispatcher.wfm.IDispatcherWorkflowManager;
import org.dalsavik.ttp.dispatcher.wfm.IDispatcherWorkflowManagerRemote;
import org.dalsavik.ttp.dispatcher.wfm.camel.component.AMQComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages the workflows.
 *
 *
 */
@Singleton(name = "CamelWorkflowManager")
@Startup
@Local(IDispatcherWorkflowManager.class)
@Remote(IDispatcherWorkflowManagerRemote.class)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Lock
public class CamelWorkflowManager implements IDispatcherWorkflowManager {

    private volatile CamelContext context = new DefaultCamelContext();
    private volatile ProducerTemplate producer;

    Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Applied to the context only inside addRoutes, so enableTracing changes nothing until routes
     * are next added.
     */
    private boolean tracing = false;

    @EJB
    DispatcherWorkflow wf;

    @EJB
    IConfigManager config;

    /**
     * The activemq component is registered before addRoutes(wf) because DispatcherWorkflow
     * declares an activemq consumer under the same configuration flag.
     */
    @PostConstruct
    public void init() throws Exception {
        if (config.getDispatcherConfig().getWfmConfig().isEnableActiveMQ()) {
            context.addComponent("activemq", AMQComponent.getComponent());
        }
        Hashtable<String, Object> jndiProperties = new Hashtable<String, Object>();
        jndiProperties.put("java.naming.factory.url.pkgs", "org.jboss.ejb.client.naming");
        Context c = new InitialContext(jndiProperties);
        // getComponent creates the ejb component when it is absent; ejb: endpoints then look up
        // their beans through this naming context.
        EjbComponent ejb = context.getComponent("ejb", EjbComponent.class);
        ejb.setContext(c);

        addRoutes(wf);
    }

    public void addNotifier(EventNotifierSupport notifier) {
        context.getManagementStrategy().addEventNotifier(notifier);
    }

    public void enableTracing(boolean enabled) {
        tracing = enabled;
    }

    /**
     * Each builder's configure runs as it is added, so routes are defined here while starting
     * waits for start; tracing is then set for the whole context.
     */
    public void addRoutes(RouteBuilder... routes) throws Exception {
        for (RouteBuilder route : routes) {
            context.addRoutes(route);
        }
        context.setTracing(tracing);
    }

    /**
     * Call after every route is added; a missing required endpoint throws before context.start, so
     * the context stays stopped.
     */
    public void start() throws Exception {
        checkEndpoints();
        context.start();
    }

    private void checkEndpoints() throws DispatcherException {
        for (String workflow : ServiceWorkflows.requiredProjectEndpoints) {
            if (!context.getEndpointMap().containsKey(workflow)) {
                throw new DispatcherException("Workflow '" + workflow + "' does not exist in any route");
            }
        }
    }

    /**
     * Failures are only logged, so container shutdown goes on; the template is stopped before the
     * context it sends into.
     */
    @PreDestroy
    public void shutdown() {
        try {
            if (producer != null) {
                producer.stop();
            }
            context.stop();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Under bean-managed concurrency the container does not serialize calls, so creation is
     * synchronized to give every caller the same template, and the volatile field lets shutdown
     * read it without the lock.
     */
    private synchronized ProducerTemplate getProducer() {
        if (producer == null) {
            producer = context.createProducerTemplate();
        }
        return producer;
    }

    /**
     * Sends dto in-out to the workflow URI and blocks for the reply. From a
     * CamelExecutionException, a timed-out exchange becomes TimeoutException, a
     * DispatcherException raised in the route is rebuilt with its error code kept, and any other
     * cause is wrapped; other exceptions are wrapped too.
     */
    public DispatcherDto invokeWorkflow(DispatcherDto dto, String workflow) throws DispatcherException, TimeoutException {
        try {
            Object body = getProducer().requestBody(workflow, dto);
            if (body instanceof DispatcherDto) {
                return (DispatcherDto) body;
            } else {
                logger.error("Result of the Workflow is not of type 'DispatcherDto', returning 'null'");
                return null;
            }
        } catch (CamelExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ExchangeTimedOutException) {
                throw new TimeoutException(cause.getMessage());
            }
            if (cause instanceof DispatcherException) {
                throw new DispatcherException(cause.getMessage(), cause, ((DispatcherException) cause).getErrorCode());
            }
            throw new DispatcherException(e.getMessage(), e);
        } catch (Exception e) {
            throw new DispatcherException(e.getMessage(), e);
        }
    }

    /**
     * Returns the reply unchanged and wraps only CamelExecutionException, without singling out
     * timeouts; other exceptions propagate as they are.
     */
    public Object invokeWorkflow(Object dto, String workflow) throws DispatcherException {
        try {
            Object body = getProducer().requestBody(workflow, dto);
            return body;
        } catch (CamelExecutionException e) {
            throw new DispatcherException(e.getMessage(), e);
        }
    }

    /**
     * Returns once the request is submitted; the reply, converted to t, is read from the Future,
     * and only failures raised during submission reach the catch blocks.
     */
    public <T> Future<T> invokeWorkflowAsync(Object dto, String workflow, Class<T> t) throws DispatcherException, TimeoutException {
        try {
            Future<T> result = getProducer().asyncRequestBody(workflow, dto, t);
            return result;
        } catch (CamelExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ExchangeTimedOutException) {
                throw new TimeoutException(cause.getMessage());
            }
            throw new DispatcherException(e.getMessage(), e);
        } catch (Exception e) {
            throw new DispatcherException(e.getMessage(), e);
        }
    }

}
