/*
 * Startup singleton that plugs the Workflow routes and the CamelEventListener into the injected
 * dispatcher workflow manager and forwards workflow calls to it. Its PostConstruct step registers
 * the routes, then the notifier, disables tracing and only then starts the manager; the invoke
 * methods rely on that having run. With bean-managed concurrency the container adds no locking, so
 * concurrent callers reach the manager in parallel.
 */
package org.dalsavik.nvr.dispatcher.wfm.camel;

import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;

import org.apache.camel.builder.RouteBuilder;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.TimeoutException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.workflow.IWorkflowAdapter;
import org.dalsavik.ttp.dispatcher.wfm.IDispatcherWorkflowManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Startup
@Local(IWorkflowAdapter.class)
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class WorkflowManager implements IWorkflowAdapter {

	@EJB
	private volatile IDispatcherWorkflowManager wfManager;
	Logger logger = LoggerFactory.getLogger(this.getClass());

	@Inject
	Workflow wf;

	@Inject
	CamelEventListener listener;

	@PostConstruct
	public void init() {
		try {
			this.wfManager.addRoutes(new RouteBuilder[] { this.wf });
			this.wfManager.addNotifier(this.listener);
			this.wfManager.enableTracing(false);
			this.wfManager.start();
		} catch (Exception e) {
			// A setup failure is only logged, so deployment continues even when the routes were
			// not started.
			logger.error(e.getMessage(), e);
		}

	}

	@PreDestroy
	public void shutdown() {

	}

	@Override
	public DispatcherDto invokeWorkflow(DispatcherDto message, String workflowID) throws DispatcherException, TimeoutException {
		message = this.wfManager.invokeWorkflow(message, workflowID);
		return message;

	}

	@Override
	public Object invokeWorkflow(Object message, String workflowID) throws DispatcherException, TimeoutException {
		return this.wfManager.invokeWorkflow(message, workflowID);
	}

	@Override
	public <T> Future<T> invokeWorkflowAsync(Object message, String endpoint, Class<T> c) throws DispatcherException, TimeoutException {
		return this.wfManager.invokeWorkflowAsync(message, endpoint, c);
	}

}
