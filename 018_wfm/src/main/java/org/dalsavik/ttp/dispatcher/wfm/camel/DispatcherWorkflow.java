/*
 * Defines the dispatcher's Camel routes as a startup singleton EJB whose connectors the container
 * injects. When CamelWorkflowManager adds it to its context, configure first builds the processors
 * from those connectors and then declares vm endpoints. Most endpoints hand the exchange to one
 * processor, while a few chain other endpoints and branch on the MPI result. With ActiveMQ
 * enabled, a queue consumer also passes each message along the workflows named in its "workflow"
 * header, after checking that each is an existing route.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.camel.Exchange;
import org.apache.camel.LoggingLevel;
import org.apache.camel.Processor;
import org.apache.camel.Route;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.model.ChoiceDefinition;
import org.apache.camel.model.RouteDefinition;
import org.apache.camel.model.TryDefinition;
import org.apache.camel.util.URISupport;
import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.commons.audit.interfaces.IAudit;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.services.ICMConnector;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IMPIConnector;
import org.dalsavik.ttp.dispatcher.common.services.IPSNConnector;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.AddOrCheckConsentProcessor;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.AddScanToConsentProcessor;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.CreateOrCheckMpiProcessor;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.GetPersonByMpiProcessor;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.HierarchicalPsnProcessor;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.InsertPSNValuePairsProcessor;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.QueryConsentProcessor;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.SequencePsnProcessor;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.UpdatePersonProcessor;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.ValidateConsentProcessor;

@Singleton
@Startup
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class DispatcherWorkflow extends RouteBuilder {

    @EJB
    volatile IPSNConnector psnConnector;
    /**
     * beanName selects the MpiEjbConnector bean among IMPIConnector implementations.
     */
    @EJB(beanName = "MpiEjbConnector")
    volatile IMPIConnector mpiConnector;

    @EJB
    volatile IConfigManager config;

    @EJB
    volatile ICMConnector cmConnector;

    @EJB
    private volatile IAudit audit;

    @EJB
    private volatile IAliasService as;

    /**
     * Built by init from the injected connectors; mpiProcessor is shared by the getMPI and
     * checkMPI routes.
     */
    private volatile CreateOrCheckMpiProcessor mpiProcessor;
    private volatile HierarchicalPsnProcessor hPsnProcessor;
    private volatile QueryConsentProcessor queryConsentProcessor;
    private volatile SequencePsnProcessor seqPsnProcessor;
    private volatile GetPersonByMpiProcessor getPersonProcessor;
    private volatile UpdatePersonProcessor updatePersonProcessor;
    private volatile AddScanToConsentProcessor addScan2ConsentProcessor;
    private volatile ValidateConsentProcessor validateConsentProcessor;
    private volatile InsertPSNValuePairsProcessor insertPSNValuePairsProcessor;

    /**
     * Has to run before any route is declared, since each process(...) call takes the field's
     * value at that moment and the fields stay null until here.
     */
    private void init() {
        mpiProcessor = new CreateOrCheckMpiProcessor(mpiConnector);
        hPsnProcessor = new HierarchicalPsnProcessor(psnConnector, config);
        queryConsentProcessor = new QueryConsentProcessor(cmConnector, config);
        seqPsnProcessor = new SequencePsnProcessor(psnConnector, config, as);
        getPersonProcessor = new GetPersonByMpiProcessor(mpiConnector);
        updatePersonProcessor = new UpdatePersonProcessor(mpiConnector);
        addScan2ConsentProcessor = new AddScanToConsentProcessor(cmConnector, config);
        validateConsentProcessor = new ValidateConsentProcessor(cmConnector, config);
        insertPSNValuePairsProcessor = new InsertPSNValuePairsProcessor(psnConnector);
    }

    private boolean isWorkflowEndpoint(String uri) throws URISyntaxException, UnsupportedEncodingException {
        String path = stripQuery(URISupport.normalizeUri(uri));
        for (Route route : getContext().getRoutes()) {
            if (stripQuery(route.getEndpoint().getEndpointUri()).equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps everything before the first '?', so 'a?x=1&y=2' gives 'a'; a uri without '?' is
     * returned as is.
     */
    private static String stripQuery(String uri) {
        int idx = uri.indexOf('?');
        return idx < 0 ? uri : uri.substring(0, idx);
    }

    @Override
    public void configure() throws Exception {

        init();
        
        // no error handler: exceptions are passed back to the caller
        errorHandler(noErrorHandler());

        // ==============================================================
        // Endpoint getMPI
        // ==============================================================
        from("vm://dispatcher.getMPI?timeout=0")
                .process(mpiProcessor);
        // ==============================================================
        // Endpoint checkMPI (MPI lookup without persisting)
        // ==============================================================
        from("vm://dispatcher.checkMPI?timeout=0")
                .process(new Processor() {
                    // Marks the request's MPI DTO as not to be persisted, then the shared
                    // mpiProcessor runs on that same DTO. The body must be a DispatcherDto holding
                    // an MPI entry, or the cast or the setPersist call fails.
                    @Override
                    public void process(Exchange exchange) throws Exception {
                        DispatcherDto dto = (DispatcherDto) exchange.getIn().getBody();
                        ((MpiDTO) dto.getDTOGeneric(DispatcherDto.DtoType.MPI)).setPersist(false);
                        exchange.getIn().setBody(dto);
                    }
                })
                .process(mpiProcessor);
        // ==============================================================
        // Endpoint GetPersonByMPI
        // ==============================================================
        from("vm://dispatcher.getPersonByMPIID")
                .process(getPersonProcessor);
        // Each of the following routes hands the exchange to one processor, whose result becomes
        // the reply.
        from("vm://dispatcher.updatePerson")
                .process(updatePersonProcessor);
        // Two separate instances; only the boolean argument differs between adding and checking
        // consent.
        from("vm://dispatcher.addConsent")
                .process(new AddOrCheckConsentProcessor(cmConnector, config, false));
        from("vm://dispatcher.checkConsentExists")
                .process(new AddOrCheckConsentProcessor(cmConnector, config, true));
        from("vm://dispatcher.updateConsent.addScan")
                .process(addScan2ConsentProcessor);
        from("vm://dispatcher.queryConsent")
                .process(queryConsentProcessor);
        from("vm://dispatcher.validateConsent")
                .process(validateConsentProcessor);
        from("vm://dispatcher.getHierarchicalPSNs")
                .process(hPsnProcessor);
        from("vm://dispatcher.getIdFromId")
                .process(seqPsnProcessor);
        
        from("vm://dispatcher.insertPsnValuePairs")
        .process(insertPSNValuePairsProcessor);

        from("vm://dispatcher.getPsnForSourcePsn")
                .log("QueryPsn-Workflow invoked");

        // Pipeline: the reply of getIdFromId is the input of getPersonByMPIID, whose reply goes to
        // the caller. These calls carry no timeout=0, so each waits only the vm component's
        // default time; expiry reaches CamelWorkflowManager as ExchangeTimedOutException and
        // becomes TimeoutException.
        from("vm://dispatcher.getPersonByPsn")
                .to("vm://dispatcher.getIdFromId")
                .to("vm://dispatcher.getPersonByMPIID");

        // Looks the person up without persisting, with timeout=0 so the wait has no limit, and
        // runs getIdFromId only when the MPI DTO's exists() is true. A ValidationException there
        // is logged as a warning and swallowed, so the caller still gets a reply; other exceptions
        // reach the caller, and with no person the checkMPI result is returned.
        from("vm://dispatcher.checkPersonAndGetPSN")
                .to("vm://dispatcher.checkMPI?timeout=0")
                .choice()
                .when()
                .ognl(
                        ("request.body.getDTOByString('" + DispatcherDto.DtoType.MPI + "').exists()==true"))
                .doTry()
                .to("vm://dispatcher.getIdFromId")
                .doCatch(
                        ValidationException.class)
                .log(LoggingLevel.WARN, "PSNs could not be found")
                .end();

        // Same shape, but through getMPI, which keeps the persist flag as the request set it, and
        // the PSN step runs only when firstMPIID is not '-1'.
        from("vm://dispatcher.addPersonAndGetPSN")
                .to("vm://dispatcher.getMPI?timeout=0")
                .choice()
                .when()
                .ognl(
                        ("request.body.getDTOByString('" + DispatcherDto.DtoType.MPI + "').firstMPIID!='-1'"))
                .doTry()
                .to("vm://dispatcher.getIdFromId")
                .doCatch(
                        ValidationException.class)
                .log(LoggingLevel.WARN, "PSNs could not be found")
                .end();

        // queued messages are routed to the workflow named in the "workflow" header
        if (config.getDispatcherConfig().getWfmConfig().isEnableActiveMQ()) {
            // Declared under the same flag that makes CamelWorkflowManager register the activemq
            // component; exclusive=true asks the broker to deliver the queue to a single consumer
            // at a time.
            from("activemq:dispatcherQueue?destination.consumer.exclusive=true")
                    .errorHandler(noErrorHandler())
                    .process(new Processor() {
                        @Override
                        public void process(Exchange exchange) throws Exception {
                            String slip = exchange.getIn().getHeader("workflow", String.class);
                            if (slip != null) {
                                for (String uri : slip.split(",")) {
                                    String target = uri.trim();
                                    if (target.isEmpty()) {
                                        continue;
                                    }
                                    // One unknown entry throws before the slip runs, so none of
                                    // the listed workflows executes, not even valid entries before
                                    // it.
                                    if (!isWorkflowEndpoint(target)) {
                                        throw new IllegalArgumentException("Workflow '" + target + "' does not exist in any route");
                                    }
                                }
                            }
                        }
                    })
                    .routingSlip(header("workflow"));
        }

        // Reachable only inside this context through the direct component; replies with a fixed
        // greeting.
        from("direct:test").log(simple("${in.body}").toString()).setBody(simple("Hi from Dispatcher")).
                log("got something on TestEndpoint");

    }

}
