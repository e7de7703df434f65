/*
 * Defines two Camel routes as a startup singleton. createPatient chains the MPI lookup, PSN
 * seeding, hierarchical PSN creation, consent setup and consent storage over vm endpoints.
 * checkMpi forwards to the MPI check.
 */
package org.dalsavik.ttp.dispatcher.wfm.test;

import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.camel.builder.RouteBuilder;
import org.dalsavik.commons.audit.interfaces.IAudit;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.ErrorProcessor;

@Singleton
@Startup
public class TestWorkflow extends RouteBuilder {

	@EJB IConfigManager config;
	@EJB private IAudit audit;
	private ErrorProcessor errorProcessor = new ErrorProcessor();


	public TestWorkflow() { }


	private void init() {
	}


	/**
	 * Routes of this workflow
	 * @see org.apache.camel.builder.RouteBuilder#configure()
	 */
	@Override
	public void configure() throws Exception {
		
		init();

		// With zero redeliveries, a failed exchange is not retried.
		errorHandler(defaultErrorHandler().maximumRedeliveries(0));

		// Create Patient
		from("direct:createPatient")
		.to("vm://dispatcher.getMPI?timeout=0")
		.process(new InitPsnProcessor())		
		.to("vm://dispatcher.getHierarchicalPSNs")
		.process(new InitConsentProcessor())
		.to("vm://dispatcher.addConsent");

		// timeout=0 turns off the vm reply timeout, so the caller waits for the MPI check however
		// long it takes.
		from("direct:checkMpi")
		.to("vm://dispatcher.checkMPI?timeout=0");

	}

}
