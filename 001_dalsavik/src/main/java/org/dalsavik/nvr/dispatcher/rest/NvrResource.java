/*
 * Turns patient and case identifiers into site-specific pseudonyms over REST, and lists the known
 * sites and the pseudonyms held for one site. Every endpoint first checks the apiKey header with
 * the security manager and answers 403 when the key lacks the call permission. For each patient,
 * getPsnForID may first create a per-site domain in a separate transaction through the bean's own
 * container proxy. It then runs a two-step sequence through the dispatcher workflow (site domain,
 * then the domain named by nvr.psn.domain.bc) and writes the result back into the request JSON.
 * Failures are logged and answered with 500.
 */
package org.dalsavik.nvr.dispatcher.rest;

import java.util.List;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.nvr.dispatcher.web.utils.IdConverter;
import org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainTemplate;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.DomainValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.TargetValue;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IPSNConnector;
import org.dalsavik.ttp.dispatcher.common.services.ISecurityManager;
import org.dalsavik.ttp.dispatcher.common.workflow.IWorkflowAdapter;
import org.dalsavik.ttp.nvr.dispatcher.common.interfaces.IPropertiesDbResolveService;
import org.dalsavik.ttp.nvr.dispatcher.common.model.SiteModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless session bean with bean-managed concurrency; the container injects the collaborators
 * below, including a proxy to this same bean.
 */
@Path("/nvr")
@Stateless
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class NvrResource {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @EJB
    private IPSNConnector psnConnector;
    @EJB
    private IWorkflowAdapter wfm;
    @EJB
    private ISecurityManager secMan;
    @EJB
    private IConfigManager config;
    @EJB
    protected IPropertiesDbResolveService propResolver;

    // self reference so that createDomainWithNewTx runs through the container in its own transaction
    @EJB
    private NvrResource testResource;

    /**
     * Expects a body like {"patients":[{"site":..., "patId":..., "caseId":...}]} and returns the
     * same document with a psn field added to each patient. Patients are handled in order, and any
     * failure ends the whole request with a 500, so no partial result is returned.
     */
    @POST
    @Path("/getPsnForID")
    @Produces({"application/json"})
    @Consumes({"application/json"})
    public Response checkOrCreatePSN(@Context HttpServletRequest req, String json) throws DispatcherException {
        // The permission check sits outside the try block, so its 403 reaches the client instead
        // of being caught below and turned into a 500.
        String apiKey = req.getHeader("apiKey");
        if (!secMan.hasPermission(apiKey, "getPsnForID", "call")) {
            logger.warn("apiKey '{}' has no permission to call getPsnForID", apiKey);
            throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());
        }
        try {
            // One DispatcherDto serves the whole loop; each patient adds its sequence to the
            // container returned by the previous workflow call.
            DispatcherDto dDTO = new DispatcherDto();
            JSONObject root = new JSONObject(json);
            JSONArray patients = root.getJSONArray("patients");
            for (int i = 0; i < patients.length(); i++) {
                JSONObject pat = patients.getJSONObject(i);
                String site = pat.getString("site");
                PsnAction action = PsnAction.GET_OR_GENERATE;

                SequencePsnDTO seqPSN = new SequencePsnDTO();
                // The start value is built from patId and caseId with "_" as separator, so the
                // same patient with another case gives a different start value.
                seqPSN.setStartValue(IdConverter.concatValues("_", pat.getString("patId"), pat.getString("caseId")));
                dDTO.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, seqPSN);

                //check if site domain exist
                PsnDomainTemplate siteTemplate = null;
                // Only the first template whose name equals siteDomain, ignoring case, is used
                // because of the break; it serves as the pattern for a per-site domain.
                for (PsnDomainTemplate t : config.getDispatcherConfig().getPsnConfig().getDomainTemplates()) {
                    if ("siteDomain".equalsIgnoreCase(t.getDomainName(false))) {

                        // A fresh template takes the pattern's alphabet, check digit class and
                        // alias flag, so the name and properties set below do not alter the
                        // configured template.
                        siteTemplate = new PsnDomainTemplate();
                        siteTemplate.setAlphabet(t.getAlphabet());
                        siteTemplate.setCheckDigitClass(t.getCheckDigitClass());
                        siteTemplate.setGenerateAlias(t.isGenerateAlias());
                        //set siteTemplate properties
                        siteTemplate.setDomainName(propResolver.getProperty("nvr.properties", "nvr.psn.domain.site.prefix") + site);
                        // The properties below are joined with ';', so a site containing it is
                        // rejected; the IllegalArgumentException reaches the outer catch and
                        // becomes a 500 carrying its message.
                        if (site.indexOf(';') >= 0) {
                            throw new IllegalArgumentException("site must not contain ';'");
                        }
                        // For site "A12" the text appended to the template properties is
                        // ";PSN_PREFIX=A12-".
                        siteTemplate.setProberties(t.getProberties() + ";PSN_PREFIX=" + site + "-");
                        // Going through the injected proxy lets REQUIRES_NEW apply, so the domain
                        // creation commits on its own; a DispatcherException here also ends as a
                        // 500.
                        this.testResource.createDomainWithNewTx(siteTemplate);
                        break;
                    }
                }

                try {
                    // Without a matching template the domain name is built from the prefix and the
                    // site, and no domain is created.
                    if (siteTemplate == null) {
                        seqPSN.addDomain(propResolver.getProperty("nvr.properties", "nvr.psn.domain.site.prefix") + site, 0, SourceValue.ORIGINAL_VALUE, action, DomainValue.PREDEFINED);
                    } else {
                        seqPSN.addDomain(siteTemplate.getDomainName(true), 0, SourceValue.ORIGINAL_VALUE, action, DomainValue.PREDEFINED);
                    }

                    // Step 1 takes the pseudonym from step 0 as its input, and LAST_PSN makes the
                    // sequence return the value of this final step.
                    seqPSN.addDomain(propResolver.getProperty("nvr.properties", "nvr.psn.domain.bc"), 1, SourceValue.PREVIOUS_PSN, action, DomainValue.PREDEFINED);
                    seqPSN.setTargetValue(TargetValue.LAST_PSN);
                } catch (DispatcherException e) {
                    logger.error(e.getMessage(), e);
                    throw e;
                }
                dDTO = wfm.invokeWorkflow(dDTO, "vm://dispatcher.getIdFromId");
                // An incomplete sequence counts as a failure and reaches the outer catch, which
                // answers 500 with its message.
                if (!seqPSN.isCompleted()) {
                    throw new Exception("workflow did not complete");
                }
                String psn = seqPSN.getReturnValue();
                // On success the psn field is written into the patient object in place, which is
                // what root.toString() returns at the end.
                if (!dDTO.getErrorContainer().hasErrors()) {
                    psn = seqPSN.getReturnValue();
                    pat.put("psn", psn);
                } else {
                    for (ErrorCode e : dDTO.getErrorContainer().getErrors().keySet()) {
                        logger.error("ErrorCode: {}, Exception: {}, ExceptionMessage: {}", e,
                                dDTO.getErrorContainer().getErrors().get(e).getClass().getCanonicalName(),
                                dDTO.getErrorContainer().getErrors().get(e).getMessage());
                    }
                    throw new WebApplicationException(Response
                            .status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity("Internal Error occurred.")
                            .build());
                }
            }
            return Response.status(Response.Status.OK).entity(root.toString()).build();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new WebApplicationException(Response
                    .status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("Internal Error occurred. Message: " + e.getMessage())
                    .build());
        }

    }

    /**
     * REQUIRES_NEW suspends any caller transaction and commits the domain creation by itself. The
     * attribute applies only when the method is called through the container proxy, as
     * checkOrCreatePSN does.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void createDomainWithNewTx(PsnDomainTemplate siteTemplate) throws DispatcherException {
        this.psnConnector.createDomain(siteTemplate);

    }



    /**
     * Returns a JSON array holding an object with id, name and oid for each site from the getSites
     * workflow; timeout=20000 is passed in the workflow's endpoint URI.
     */
    @GET
    @Path("/getAllSites")
    @Produces("application/json")
    public Response getAllSites(@Context HttpServletRequest req) throws Exception {
        try {
            String apiKey = req.getHeader("apiKey");
            if (!secMan.hasPermission(apiKey, "getAllSites", "call")) {
                logger.warn("apiKey '{}' has no permission to call getAllSites", apiKey);
                // This 403 is thrown inside the try but is not a DispatcherException, so it passes
                // the catch unchanged.
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());
            }

            Object workflowResult = wfm.invokeWorkflow(new Object(), "vm:getSites?timeout=20000");
            // The cast checks only that the result is a List; an element of another type fails
            // with ClassCastException in the loop, which this method does not catch.
            List<SiteModel> result = (List<SiteModel>) workflowResult;

            JSONArray sites = new JSONArray();
            for (SiteModel s : result) {
                JSONObject site = new JSONObject();
                site.put("id", s.getId());
                site.put("name", s.getName());
                site.put("oid", s.getOid());
                sites.put(site);
            }

            return Response.ok().entity(sites.toString()).build();
        } catch (DispatcherException e) {
            logger.error(e.getMessage(), e);
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }
    }

    /**
     * Reads the pseudonyms stored in domain "nvr." + site and maps each one to its pseudonym in
     * the domain named by nvr.psn.domain.fp. They are returned as a JSON array of strings in the
     * same order, with one connector call per pseudonym.
     */
    @GET
    @Path("/getPsnsForSite/{site}")
    @Produces("application/json")
    public Response getPSNsForSite(@Context HttpServletRequest req, @PathParam("site") String site) throws Exception {

        try {
            String apiKey = req.getHeader("apiKey");
            if (!secMan.hasPermission(apiKey, "getPsnsForSite", "call")) {
                logger.warn("apiKey '{}' has no permission to call getPsnsForSite", apiKey);
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());
            }
            JSONArray results = new JSONArray();
            List<String> psns = psnConnector.getPseudonymsForDomain("nvr." + site);
            for (String pseudonym : psns) {
                String resultPSN = psnConnector.getPseudonymFor(pseudonym, propResolver.getProperty("nvr.properties", "nvr.psn.domain.fp"));
                results.put(resultPSN);
            }

            return Response.ok().entity(results.toString()).build();
        } catch (DispatcherException e) {
            logger.error(e.getMessage(), e);
            throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
        }

    }
}
