/*
 * Serves a POST at /psn/request/{tokenId} that turns a prepared request token into pseudonyms. The
 * call passes session, API-key and event-permission checks, fills the token from the JSON body,
 * validates it and writes an audit entry. Then, for each query in the token, it derives a consent
 * pseudonym, checks consent for it and, if allowed, requests the target pseudonym, writing a
 * target id and temporary UUID or an error code back into that query. The token's call response is
 * returned, a callback is posted when the token asks for one, and once processing starts the token
 * is removed from the session. Failures surface as WebApplicationException with an HTTP status,
 * most with a generated error code that is also logged.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.resource;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.commons.audit.model.AuditEntry;
import org.dalsavik.ttp.dispatcher.common.Operator;
import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.config.psn.PsnQueryConfig;
import org.dalsavik.ttp.dispatcher.common.exception.CommonErrorCode;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.LogErrorCodeGenerator;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.exception.ValueNotFoundException;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.dto.QueryConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.token.RequestPsnToken;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IConsentService;
import org.dalsavik.ttp.dispatcher.common.services.IPsnService;
import org.dalsavik.ttp.dispatcher.common.utils.UUIDGenerator;
import org.dalsavik.ttp.dispatcher.common.utils.XmlSerializer;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.event.RequestPsnEvent;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces.IEventToken;
import org.dalsavik.ttp.dispatcher.interfaces.rest.token.RequestPsnTokenJSON;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless bean for the /psn path; sessionManager, securityManager, audit and the request helpers
 * it calls are inherited from AbstractResource.
 */
@Path("/psn")
@Stateless
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class PSNResource extends AbstractResource {

    volatile Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Fired once per request, before the JSON body is applied to the token.
     */
    @Inject private volatile Event<RequestPsnEvent> requestPsnEvent;
    @EJB private volatile IConfigManager config;
    @EJB private volatile IAliasService as;
    /**
     * Called twice per query: first for the consent pseudonym, then for the target pseudonym.
     */
    @EJB private volatile IPsnService psnService;
    /**
     * Answers whether the consent pseudonym is consented for the token's event.
     */
    @EJB private volatile IConsentService cmService;

    /**
     * Checks run in a fixed order, and each failure throws a distinct status. A missing or invalid
     * session gives 400. An empty key or a missing requestPSN/call permission gives 403. A token
     * of the wrong type gives 400. Only after these does the body get parsed.
     */
    @POST
    @Path("/request/{tokenId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response generatePSN(@Context HttpServletRequest req, @PathParam("tokenId") String tokenId, String json){
        logger.debug("incoming json\n {}", json);
        // The token id alone locates the session; the same id then selects the token inside it.
        DispatcherSession s = sessionManager.getSessionByTokenId(tokenId);
        if (s != null && s.isValid()) {
            Token t = s.getToken(tokenId);
            // Pulled from the HTTP request; an empty or absent key falls through to the 403 at the
            // end of this branch.
            String api_key = checkAndGetApiKey(req);
            // the key itself is a secret and is not written to the log
            logger.debug("### ApiKey used: '{}'", StringUtils.isEmpty(api_key) ? api_key : "****");
            if (!StringUtils.isEmpty(api_key) && securityManager.hasPermission(api_key, "requestPSN", "call")){
                if (t instanceof RequestPsnTokenJSON) {
                    try {
                        // Read once and shared by every query in the loop below.
                        DispatcherConfig dConf = config.getDispatcherConfig();

                        final RequestPsnTokenJSON token = (RequestPsnTokenJSON) t;
                        // Observers of the event run before fillToken, so they see the token
                        // before the body is applied; the trace shows the event value they left on
                        // it.
                        requestPsnEvent.fire(new RequestPsnEvent(token, s));
                        logger.trace("event after CDI-Event is '{}'", token.getEvent());
                        // Malformed JSON throws JSONException here, which the catch below turns
                        // into 400.
                        token.fillToken(new JSONObject(json));
                        token.setInit(false);
                        // Structural validation of the filled token comes first; the event/idType
                        // combination check only runs on a token that passed it.
                        if (!t.validate())
                            throw new WebApplicationException(Response
                                    .status(Response.Status.BAD_REQUEST)
                                    .entity("Given JSON is not valid for this TokenType")
                                    .build());
                        if (!token.validateEventAndIdTypes()){
                            throw new WebApplicationException(Response
                                    .status(Response.Status.BAD_REQUEST)
                                    .entity("The combination of idTypes is not allowed for this event")
                                    .build());
                        }
                        // Tokens that carry an event also need the key to hold permission on that
                        // event id, so a key allowed to call requestPSN can still get 403 for a
                        // given event.
                        if (t instanceof IEventToken) {
                            final IEventToken eToken = (IEventToken) t;
                            if (!securityManager.hasPermission(api_key, "event", eToken.getEventId())) {
                                logger.error("ApiKey '{}' has no permission '{}' on object '{}'", "****", eToken.getEventId(), "event");
                                throw new WebApplicationException(Response
                                        .status(Response.Status.FORBIDDEN)
                                        .entity("Not authorized")
                                        .build());
                            }
                        }

                        // Audited before any pseudonym is generated, with the client IP and the
                        // whole token serialized as XML, so rejected or failing queries are still
                        // recorded.
                        AuditEntry ae = new AuditEntry(s.getUser().getUserConcat(), "REQUEST_PSN",
                                                       s.getSourceSystem(), PSNResource.class.getName())
                                .addAdditionalData("IP", getClientIpAdress(req))
                                .addAdditionalData("token", XmlSerializer.serializeToXml(t));
                        audit(ae, s , token);

                        dConf.getPsnConfig();
                        // Each query is handled independently. Most failures mark only that query
                        // via its error code and move on, so one response can mix successes and
                        // errors. A ValueNotFoundException from the consent lookup instead aborts
                        // the whole request.
                        for (RequestPsnToken.PsnRequest r:token.getQueries()) {
                            // With no mapping-id pattern configured, the loop body does nothing
                            // and no query is changed.
                            if (StringUtils.isNotEmpty(dConf.getConsentPsnConfig().getPsnDomainMappingIdPattern())) {
                                // Keys are the brace-wrapped placeholders handed to
                                // getPsnDomainMappingId, which derives the consent-pseudonym
                                // domain from study, workflow and the query's source domain.
                                Map<String, String> tagParameter = new HashMap<String, String>();
                                tagParameter.put("{studyId}", token.getStudyId());
                                tagParameter.put("{studyName}", token.getStudyName());
                                tagParameter.put("{workflow}", dConf.getConsentPsnConfig().getConsentPsnWorkflow());
                                tagParameter.put("{idType}", r.getSourceDomain());
                                String mappingId = dConf.getConsentPsnConfig()
                                        .getPsnDomainMappingId(tagParameter);

                                // request pSN
                                String consentPsn;
                                // A failure here marks this query with the service's error code,
                                // clears its ids and skips consent checking for it.
                                try {
                                    consentPsn = psnService.getPSN(mappingId,
                                                                      dConf.getConsentPsnConfig()
                                                                              .getConsentPsnWorkflow(),
                                                                      r.getSourceId());
                                } catch (DispatcherException e) {
                                    r.setErrCode(e.getErrorCode());
                                    r.setTargetId(null);
                                    r.setTempId(null);
                                    continue;
                                }

                                // consent check
                                QueryConsentDTO result;
                                // An unknown event in configuration is treated as a client error
                                // for the whole request rather than for one query; the 400 passes
                                // through the WebApplicationException rethrow below and the
                                // finally still removes the token.
                                try {
                                    result = cmService.queryPoliciesByEventAndIdentifier(token.getEvent(),
                                                                                         consentPsn,
                                                                                         dConf.getCmConfig()
                                                                                                 .getDefaultSignerIdType());
                                } catch (ValueNotFoundException e) {
                                    logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                                    throw new WebApplicationException(Response
                                                                              .status(Response.Status.BAD_REQUEST)
                                                                              .entity("The specified event could not be found in configuration. " + LogErrorCodeGenerator.getLastErrCode())
                                                                              .build());
                                }
                                // Three outcomes decide the branch. A null result always means not
                                // consented. A result whose query list is empty is accepted
                                // without checking the patient. Otherwise every policy query must
                                // be satisfied, since the operator is AND.
                                if (result != null && (result.isPatientConsented(consentPsn, Operator.AND) || result.getQueries().size() == 0)) {
                                    PsnQueryConfig psnConf = token.getPsnQueryConfig();
                                    String sourceDomain = null;
                                    String targetDomain = null;
                                    // If the lookup of the source domain under PSN throws
                                    // anything, the raw domain from the query is used instead, so
                                    // a failed lookup only logs a warning.
                                    try {
                                        sourceDomain = as.getValue(r.getSourceDomain(), "PSN");
                                    } catch (Exception e) {
                                        logger.warn(e.getMessage());
                                        sourceDomain = r.getSourceDomain();
                                    }
                                    // Same fallback for the target domain: on any exception the
                                    // query's own target domain is used.
                                    try {
                                        targetDomain = as.getValue(r.getTargetDomain(), "PSN");
                                    } catch (Exception e) {
                                        logger.warn(e.getMessage());
                                        targetDomain = r.getTargetDomain();
                                    }
                                    // Built from the token's query config, the resolved domains
                                    // and the query's source id.
                                    SequencePsnDTO psnDto = dConf.getPsnConfig().createDTO(psnConf, sourceDomain, targetDomain, r.getSourceId());

                                    // On success the query gets the pseudonym plus a fresh UUID as
                                    // temporary id. On failure both are cleared and the error code
                                    // recorded, leaving other queries unaffected.
                                    try {
                                        String psn = psnService.getPSN(psnDto);
                                        r.setTargetId(psn);
                                        r.setTempId(UUIDGenerator.createNewUUID());
                                    } catch (DispatcherException e) {
                                        r.setErrCode(e.getErrorCode());
                                        r.setTargetId(null);
                                        r.setTempId(null);
                                    }
                                } else {
                                    // Refused consent is reported per query as NOT_CONSENTED with
                                    // both ids cleared.
                                    r.setTargetId(null);
                                    r.setTempId(null);
                                    r.setErrCode(CommonErrorCode.NOT_CONSENTED);
                                }

                            }
                        }

                        // Built after the loop, so it reflects the target ids, temp ids and error
                        // codes written into the queries.
                        JSONObject result = token.getCallResponse();
                        // The callback is posted only for the id-type pair the token marks as a
                        // callback case. An HttpException from it turns the whole call into 503,
                        // even though the pseudonyms were already generated.
                        if (token.isCallback(token.getSourceIdType(), token.getTargetIdType()))
                            executeCallbackPost(token.getCallbackData().toString(), token.getCallback());
                        // Removed by UID here and by the path token id in finally, so a token
                        // serves a single request whatever the outcome.
                        s.getToken().remove(token.getUID());
                        return Response
                                .status(Response.Status.OK)
                                .entity(result.toString())
                                .build();
                    } catch (JSONException e) {
                        // The code generated for the log line is appended to the response body via
                        // getLastErrCode, so a client message can be matched to the logged stack
                        // trace.
                        logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                        throw new WebApplicationException(Response
                                .status(Response.Status.BAD_REQUEST)
                                .entity("Given JSON is not valid for this TokenType" + LogErrorCodeGenerator.getLastErrCode())
                                .build());
                    } catch (ValidationException e) {
                        // Validation errors count as server-side failures and give 500, unlike the
                        // 400 for bad JSON.
                        logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                        throw new WebApplicationException(Response
                                .status(Response.Status.INTERNAL_SERVER_ERROR)
                                .entity("Error while validating the request or response " + LogErrorCodeGenerator.getLastErrCode())
                                .build());
                    } catch (DispatcherException e) {
                        logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                        // Only a message containing "not found" is mapped to 400; every other
                        // dispatcher failure gives 500.
                        if (e.getMessage().contains("not found")) {
                            throw new WebApplicationException(Response
                                    .status(Response.Status.BAD_REQUEST)
                                    .entity("Given value may be unknown " + LogErrorCodeGenerator.getLastErrCode())
                                    .build());
                        } else {
                            throw new WebApplicationException(Response
                                    .status(Response.Status.INTERNAL_SERVER_ERROR)
                                    .entity("Error by internal service " + LogErrorCodeGenerator.getLastErrCode())
                                    .build());
                        }
                    } catch (ValueNotFoundException e) {
                        // Reached for a ValueNotFoundException outside the consent lookup, which
                        // has its own handler; mapped by message the same way as
                        // DispatcherException.
                        logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                        if (e.getMessage().contains("not found")) {
                            throw new WebApplicationException(Response
                                    .status(Response.Status.BAD_REQUEST)
                                    .entity("Given value may be unknown " + LogErrorCodeGenerator.getLastErrCode())
                                    .build());
                        } else {
                            throw new WebApplicationException(Response
                                    .status(Response.Status.INTERNAL_SERVER_ERROR)
                                    .entity("Error by internal service " + LogErrorCodeGenerator.getLastErrCode())
                                    .build());
                        }
                    } catch (HttpException e) {
                        // Only the callback post is expected to raise this; it maps to 503.
                        logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                        throw new WebApplicationException(Response
                                .status(Response.Status.SERVICE_UNAVAILABLE)
                                .entity("Callback could not be successfully executed " + LogErrorCodeGenerator.getLastErrCode())
                                .build());
                    } catch (WebApplicationException e){
                        // Rethrown as is so the 400 and 403 responses built inside the try keep
                        // their status instead of being caught by the generic handler as 500.
                        throw e;
                    } catch (Exception e) {
                        // Anything else becomes 500 with a logged error code.
                        logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                        throw new WebApplicationException(Response
                                .status(Response.Status.INTERNAL_SERVER_ERROR)
                                .entity("Error by internal service " + LogErrorCodeGenerator.getLastErrCode())
                                .build());
                    }finally{
                        // Runs on every path once the try is entered, including errors, so a
                        // failed request also consumes the token.
                        if (s != null)
                            s.getToken().remove(tokenId);
                    }
                }
                // Reached when the token id names no token in the session or a token of another
                // type, since instanceof is false for null.
                logger.error("({}) Token not found or not valid, TokenID '{}'", LogErrorCodeGenerator.genErrCode(), tokenId);
                throw new WebApplicationException(Response
                        .status(Response.Status.BAD_REQUEST)
                        .entity("Token not found or not valid" + LogErrorCodeGenerator.getLastErrCode())
                        .build());
            }
            // The key is empty or lacks the requestPSN/call permission.
            throw new WebApplicationException(Response
                    .status(Response.Status.FORBIDDEN)
                    .entity("Not authorized")
                    .build());
        }
        // The token id matched no session, or the session found is no longer valid.
        logger.error("### Session not found or not valid for TokenID '{}'", tokenId);
        throw new WebApplicationException(Response
                .status(Response.Status.BAD_REQUEST)
                .entity("Session not found or not valid")
                .build());
    }


}
