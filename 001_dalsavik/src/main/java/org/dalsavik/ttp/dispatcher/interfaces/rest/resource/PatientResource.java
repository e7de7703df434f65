/*
 * Serves a POST at /patient/edit/{tokenId} that applies a JSON body to a request token from the
 * caller's session, validates it and records an audit entry, answering 200 with no body. It
 * follows the same steps as the pseudonym request up to the audit: session lookup by token id,
 * token type check, firing RequestPsnEvent, then fillToken and both validations. The token is
 * removed from the session once processing starts, whatever the outcome. Errors map to
 * WebApplicationException statuses, most with a logged error code appended to the message.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.resource;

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

import org.apache.http.HttpException;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.commons.audit.model.AuditEntry;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.LogErrorCodeGenerator;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IConsentService;
import org.dalsavik.ttp.dispatcher.common.services.IPsnService;
import org.dalsavik.ttp.dispatcher.common.utils.XmlSerializer;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.event.RequestPsnEvent;
import org.dalsavik.ttp.dispatcher.interfaces.rest.token.RequestPsnTokenJSON;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless bean for the /patient path; sessionManager, audit and getClientIpAdress are inherited
 * from AbstractResource.
 */
@Path("/patient")
@Stateless
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class PatientResource extends AbstractResource {

    volatile Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Fired before the body is applied, so observers see the token before fillToken.
     */
    @Inject private volatile Event<RequestPsnEvent> requestPsnEvent;
    @EJB private volatile IConfigManager config;
    @EJB private volatile IAliasService as;
    @EJB private volatile IPsnService psnService;
    @EJB private volatile IConsentService cmService;

    /**
     * Only session validity and token type are checked before the body is parsed. An invalid
     * session gives 400, and a missing or wrong-typed token gives 400 with an error code.
     */
    @POST
    @Path("/edit/{tokenId}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response editPatient(@Context HttpServletRequest req, @PathParam("tokenId") String tokenId, String json){
        logger.debug("incoming json\n {}", json);
        // The token id alone locates the session that holds the token.
        DispatcherSession s = sessionManager.getSessionByTokenId(tokenId);
        if (s != null && s.isValid()) {
            Token t = s.getToken(tokenId);
            if (t instanceof RequestPsnTokenJSON) {
                try {
                    config.getDispatcherConfig();

                    final RequestPsnTokenJSON token = (RequestPsnTokenJSON) t;
                    requestPsnEvent.fire(new RequestPsnEvent(token, s));
                    logger.trace("event after CDI-Event is '{}'", token.getEvent());
                    // Malformed JSON throws JSONException here and becomes 400.
                    token.fillToken(new JSONObject(json));
                    token.setInit(false);
                    // Structural check first; the event/idType combination is checked only on a
                    // token that passes it.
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
                    // Written with the REQUEST_PSN action label, the client IP and the token
                    // serialized as XML.
                    AuditEntry ae = new AuditEntry(s.getUser().getUserConcat(), "REQUEST_PSN",
                            s.getSourceSystem(), PatientResource.class.getName())
                            .addAdditionalData("IP", getClientIpAdress(req))
                            .addAdditionalData("token", XmlSerializer.serializeToXml(t));
                    // The entry goes directly to the inherited audit object, without the session
                    // or token passed alongside as in the pseudonym request.
                    audit.audit(ae);

                    // Success carries no entity; the filled token is only audited, then dropped in
                    // finally.
                    return Response
                            .status(Response.Status.OK)
                            .build();
                } catch (JSONException e) {
                    logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                    throw new WebApplicationException(Response
                            .status(Response.Status.BAD_REQUEST)
                            .entity("Given JSON is not valid for this TokenType" + LogErrorCodeGenerator.getLastErrCode())
                            .build());
                } catch (ValidationException e) {
                    logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                    throw new WebApplicationException(Response
                            .status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity("Error while validating the request or response " + LogErrorCodeGenerator.getLastErrCode())
                            .build());
                } catch (DispatcherException e) {
                    // Every DispatcherException gives 500 here; there is no mapping of "not found"
                    // messages to 400.
                    logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                    throw new WebApplicationException(Response
                            .status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity("Error by internal service " + LogErrorCodeGenerator.getLastErrCode())
                            .build());
                } catch (HttpException e) {
                    logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                    throw new WebApplicationException(Response
                            .status(Response.Status.SERVICE_UNAVAILABLE)
                            .entity("Callback could not be successfully executed " + LogErrorCodeGenerator.getLastErrCode())
                            .build());
                } catch (WebApplicationException e){
                    // Keeps the 400 responses from the validation checks from being turned into
                    // 500 by the generic handler.
                    throw e;
                } catch (Exception e) {
                    logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
                    throw new WebApplicationException(Response
                            .status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity("Error by internal service " + LogErrorCodeGenerator.getLastErrCode())
                            .build());
                }finally{
                    // The session is known to be non-null inside this branch, so the token is
                    // always removed once the try is entered.
                    s.getToken().remove(tokenId);
                }
            }else {
                // Also covers a token id that has no token in the session, since instanceof is
                // false for null.
                logger.error("({}) Token not found or not valid, TokenID '{}'", LogErrorCodeGenerator.genErrCode(), tokenId);
                throw new WebApplicationException(Response
                        .status(Response.Status.BAD_REQUEST)
                        .entity("Token not found or not valid" + LogErrorCodeGenerator.getLastErrCode())
                        .build());
            }
        } else {
            logger.error("### Session not found or not valid for TokenID '{}'", tokenId);
            throw new WebApplicationException(Response
                    .status(Response.Status.BAD_REQUEST)
                    .entity("Session not found or not valid")
                    .build());
        }
    }

}
