/*
 * Exposes REST endpoints under /sessions that create dispatcher sessions, attach tokens to them
 * and return a token's submitted JSON. Each endpoint gets the API key through inherited helpers,
 * asks the security manager for a permission, and reads or stores sessions through the session
 * manager. The converter maps between JSON and session or token objects. Token creation fires two
 * CDI events: one to obtain a token the converter could not build, and one after the token is
 * built, whose collected errors abort the request. Audit entries record unauthorized access,
 * session creation, token requests and token creation.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.resource;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Stateless;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.commons.alias.exception.ValueNotFoundException;
import org.dalsavik.commons.audit.model.AuditEntry;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.dalsavik.ttp.dispatcher.common.utils.WebTools;
import org.dalsavik.ttp.dispatcher.common.utils.XmlSerializer;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.event.CreateTokenEvent;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.event.TokenCreatedEvent;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces.ITokenGeneric;
import org.dalsavik.ttp.dispatcher.interfaces.rest.util.URLBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/sessions")
@Stateless
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
public class SessionResource extends AbstractResource {
	volatile Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Fired once a token has passed every check; observers report problems by adding errors to the
	 * event, which createToken turns into a 400 response.
	 */
	@Inject
	private volatile Event<TokenCreatedEvent> tokenCreatedEvent;

	/**
	 * Fired only when the converter throws ValidationException for the token JSON; createToken
	 * then reads the token back from the event, so an observer has to set it there.
	 */
	@Inject
	private volatile Event<CreateTokenEvent> createTokenEvent;


	/**
	 * Creates a session from the given JSON
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createSession(@Context HttpServletRequest req,
			String sessionParam) throws ServletException {
		logger.trace("### Request to create session received by host '{}'",
				getClientIpAdress(req));
		logger.debug("Content-Type of Request is '{}'", req.getContentType());

		DispatcherSession s;
		JSONObject result = new JSONObject();

		//Handle JSON Exceptions
		try {
			// Parsing, validation and storage share one catch, so a malformed body, an invalid
			// session or a session manager failure all give the same 400 response.
			s = this.converter.toSession(new JSONObject(sessionParam));

			if (!s.isValid()) throw new ValidationException("Session is not valid");

			// The session is stored before the API key is checked, so the unauthorized branch
			// below has to delete it again.
			this.sessionManager.createSession(s);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new WebApplicationException(
					Response.status(Response.Status.BAD_REQUEST)
					.entity("Given JSON does not match the requirements. Please have a look at the specifications!")
					.build());
		}

		// An empty key is treated the same as a missing permission in the check below.
		String api_key = checkAndGetApiKey(req);
		s.setApiKey(api_key);
		logger.debug("### ApiKey received");

		if (StringUtils.isEmpty(api_key) || !this.securityManager.hasPermission(api_key, "session", "create")){
			AuditEntry ae = new AuditEntry(s.getUser().getUserConcat(), "UNAUTHORIZED_ACCESS", api_key, "SessionResource")
					.addAdditionalData("IP", getClientIpAdress(req));
			audit(ae, null, null);
			
			// Removes the session stored above, so a rejected caller leaves no session behind.
			this.sessionManager.deleteSession(s.getUID());
			
			return Response.status(Response.Status.FORBIDDEN)
					.entity(
							"Not authorized")
							.build();
		}
		
		//Find matching 'sourceSystem' in configuration to given apikey and set it to session
		String systemSource;
		try{
			// The alias table 'ApiKey2System' maps the key to the calling system's name; a missing
			// entry falls back to 'Unknown' instead of failing the request.
			systemSource = this.aliasService.getValue(api_key, "ApiKey2System");
		} catch (ValueNotFoundException e) {
			logger.warn("### No matching system found in config for given ApiKey");
			systemSource = "Unknown";
		}
		s.setSourceSystem(systemSource);

		// Save original JSON
		s.addData("originalJSON", sessionParam);
		
		// The audit record carries the whole session serialized as XML, including the original
		// JSON added just before.
		AuditEntry ae = new AuditEntry(s.getUser().getUserConcat(), "SESSION_CREATED", systemSource, "SessionResource")
				.addAdditionalData("IP", getClientIpAdress(req))
				.addAdditionalData("session", XmlSerializer.serializeToXml(s));

		audit(ae, s, null);

		try {

			// The Location is the sessions URL from URLBuilder with the session UID appended as
			// the last path segment; the same URI is added to the body as 'uri'.
			URI newUri = UriBuilder.fromUri(
					URLBuilder.buildSessionUrl(
							getBaseUrl(req)))
					.path("{sid}").build(s.getUID());

			result = converter.fromSession(s);
			result.put("uri", newUri.toString());
			
			return Response.status(Response.Status.CREATED)
					.entity(result.toString())
					.location(newUri)
					.build();

		} catch (JSONException e1) {
			// A JSONException while building the response gives 415, and any other failure, such
			// as URI building, gives 500.
			logger.error(e1.getMessage(), e1);
			throw new WebApplicationException(
					Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE)
					.entity("Exception while creating JSON")
					.build());
		} catch (Exception e) {
			throw new WebApplicationException(
					Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.entity("Exception while building URL")
					.build());
		}
	}

	/**
	 * Creates a token for the session with the given ID
	 */
	@Path("/{sessionId}/tokens")
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createToken(@Context HttpServletRequest req,
			@PathParam("sessionId") String sid,
			String tokenParam
			) throws WebApplicationException {
		logger.debug("Content-Type of Request is '{}'", req.getContentType());

		// Only JSONException and ValidationException are caught below (both as 415); the
		// WebApplicationExceptions thrown inside pass through with their own status.
		try {
			String api_key = checkAndGetApiKey(req);
			logger.debug("### ApiKey received");

			// This is the generic 'token'/'create' permission; a second check per token type
			// follows once the type is known.
			if (StringUtils.isEmpty(api_key) || !this.securityManager.hasPermission(api_key, "token", "create")){
				// The user is recorded as "none" because no session has been loaded yet, and the
				// entry goes straight to the audit service without session or token.
				AuditEntry ae = new AuditEntry("none", "UNAUTHORIZED_ACCESS", api_key, "SessionResource")
						.addAdditionalData("IP", getClientIpAdress(req));
				audit.audit(ae);

				throw new WebApplicationException(
						Response.status(Response.Status.FORBIDDEN)
						.entity("Not authorized")
						.build());
			}
			// Get Session
			DispatcherSession s = this.sessionManager.getSessionBySessionId(sid);
			// An unknown session and an invalid one both answer 400, not 404.
			if (s == null || !s.isValid()) {
				throw new WebApplicationException(
						Response.status(Response.Status.BAD_REQUEST)
						.entity("Session with ID '" + sid + "' not found or not valid")
						.build());
			}

			// The raw request body is audited before any token parsing, so requests that fail
			// later are still recorded.
			AuditEntry ae = new AuditEntry(s.getUser().getUserConcat(), "TOKEN_REQUESTED", s.getSourceSystem(), "SessionResource")
					.addAdditionalData("IP", getClientIpAdress(req))
					.addAdditionalData("JSON", tokenParam);
			audit(ae, s, null);

			// Get Token
			JSONObject json = null;
			Token t = null;

			// The event is built while t is still null, so it carries only the parsed JSON; a body
			// that is not JSON fails here with JSONException and ends as 415.
			CreateTokenEvent cEvent = new CreateTokenEvent(new JSONObject(tokenParam),t);
			
			try {
				json = new JSONObject(tokenParam);
				// A ValidationException from the converter does not fail the request yet: the
				// token is requested from CreateTokenEvent observers, and if none sets one, t
				// stays null and the check below answers 400.
				t = this.converter.toToken(json);
			} catch (ValidationException e) {
				logger.info("Token could not be found. Trying to get Token with event.\nNested Exception is: {}", e.getMessage());
				this.createTokenEvent.fire(cEvent);
				t = cEvent.getToken();
			}

			if (this.securityManager == null){
				logger.error("securityManager is null");
				throw new WebApplicationException(
						Response.status(Response.Status.INTERNAL_SERVER_ERROR)
						.entity("SecurityManager is not set")
						.build());
			}
			// Covers both paths above, conversion and event, producing no token.
			if (t == null){
				logger.error("t is null");
				throw new WebApplicationException(
						Response.status(Response.Status.BAD_REQUEST)
						.entity("Token is null")
						.build());
			}
			if (api_key == null){
				logger.error("apikey is null");
				throw new WebApplicationException(
						Response.status(Response.Status.BAD_REQUEST)
						.entity("ApiKey is null")
						.build());
			}
			// Uses the token's own type as the permission resource, so a key may be allowed to
			// create only some token types.
			if (!securityManager.hasPermission(api_key, t.getType(), "create")){
				logger.info("Not authorized for type: " + t.getType());
				throw new WebApplicationException(
						Response.status(Response.Status.FORBIDDEN)
						.entity("Not authorized")
						.build());
			}
			// A token the converter or an observer produced but whose validate() returns false is
			// rejected with 400.
			if (t == null || !t.validate()) {
				logger.debug("Token null ? {}, token valid ? {}", t==null,(t!=null?t.validate():false));
				throw new WebApplicationException(
						Response.status(Response.Status.BAD_REQUEST)
						.entity("TokenType not found or given JSON is not valid for this TokenType")
						.build());
			}

			// Links the token to its session; the session side is linked only at the end, after
			// the event observers succeed.
			t.setSession(s);

			//save Original JSON for potential later use
			t.addData("originalJSON", tokenParam);

			// The token URL is built from the session UID and base URL with the token UID
			// appended; it is returned both as Location and as 'uri'.
			URI newUri = UriBuilder.fromUri(
					URLBuilder.buildTokenUrl(s.getUID(), getBaseUrl(req)))
					.path("/{tid}").build(t.getUID());

			// The flags are distinct bits, so adding them equals OR: any scheme is accepted and
			// local hosts such as localhost pass.
			UrlValidator validator = new UrlValidator(UrlValidator.ALLOW_ALL_SCHEMES + UrlValidator.ALLOW_LOCAL_URLS);

			// Check callback address
			if (!StringUtils.isEmpty(t.getCallback()) && !validator.isValid(t.getCallback())){
				logger.error("Callback is not a valid URL");
				throw new WebApplicationException(
						Response.status(Response.Status.BAD_REQUEST)
						.entity("Callback address is not a valid URL.")
						.build());
			}
			if (!StringUtils.isEmpty(t.getRedirect())){
				if (!validator.isValid(t.getRedirect())){
					logger.error("Redirect is not a valid URL");
					throw new WebApplicationException(
							Response.status(Response.Status.BAD_REQUEST)
							.entity("Redirect address is not a valid URL.")
							.build());
				}

				t.setRedirect(
						WebTools.replacePlaceHolderInURL(t.getRedirect(), "{tokenId}", t.getUID())
						);
			}
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("tokenId",t.getUID());
			
			TokenCreatedEvent tcEvent = new TokenCreatedEvent(t, req, null, getBaseUrl(req));
			
			logger.trace("### Received Request to create Token. sessionId: '{}', tokenId: '{}'", s.getUID(), t.getUID());

			JSONObject result = this.converter.fromToken(t)
					.put("uri", newUri.toString());

			// For generic tokens the call info is built against base URL plus '/rest' before the
			// event fires, so observers see it, and the same call is returned in the body as
			// 'call'.
			if (t instanceof ITokenGeneric){
				tcEvent.setCall(
						((ITokenGeneric) t).getCallInfo(getBaseUrl(req)+"/rest")
						);
				tokenCreatedEvent.fire(tcEvent);
				result.put("call", tcEvent.getCall().toJSON());
			} else {
				tokenCreatedEvent.fire(tcEvent);
			}

			// Observer errors are collected on the event rather than thrown; their messages are
			// joined one per line into the 400 body, and the token is never added to the session.
			if (tcEvent.hasErrors()){
				StringBuffer buf = new StringBuffer();
				for (Throwable thr : tcEvent.getErrors()){
					buf.append(thr.getMessage()+ "\n");
					logger.error(thr.getMessage(),thr);
				}

				throw new WebApplicationException(
						Response.status(Response.Status.BAD_REQUEST)
						.entity("Given parameters are not valid. Messages:\n"+buf.toString())
						.build());

			}

			// The token joins the session only after every check and observer has passed.
			s.addOrUpdateToken(t);

			ae = new AuditEntry(s.getUser().getUserConcat(), "TOKEN_CREATED", s.getSourceSystem(), "SessionResource")
					.addAdditionalData("IP", getClientIpAdress(req))
					.addAdditionalData("token", XmlSerializer.serializeToXml(t));
			// This second audit entry serializes the finished token to XML, including its redirect
			// with the placeholder already replaced.
			audit(ae, s, t);

			String json2 = result.toString();

			logger.trace("### TokenObject: {}", t.toString());
			return Response.status(Response.Status.CREATED)
					.entity(json2)
					.location(newUri)
					.build();

		} catch (JSONException e) {
			// Parse errors from the JSON library and ValidationExceptions both map to 415, with
			// the exception message as the body.
			logger.error(e.getMessage(), e);
			throw new WebApplicationException(
					Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE)
					.entity(e.getMessage())
					.build());
		} catch (ValidationException e) {
			logger.error(e.getMessage(), e);
			throw new WebApplicationException(
					Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE)
					.entity(e.getMessage())
					.build());
		} 	}

	@Path("/{sessionId}/tokens/{tokenId}")
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response showToken(@Context HttpServletRequest req,
			@PathParam("sessionId") String sid,
			@PathParam("tokenId") String tid) throws WebApplicationException{

		try {
			String api_key = checkAndGetApiKey(req);
			// Reading a token needs the same 'token'/'create' permission as creating one.
			if (StringUtils.isEmpty(api_key) || !this.securityManager.hasPermission(api_key, "token", "create")){
				throw new WebApplicationException(
						Response.status(Response.Status.FORBIDDEN)
						.entity("Not authorized")
						.build());
			}
			// Get Session
			DispatcherSession s = this.sessionManager.getSessionBySessionId(sid);
			if (s == null || !s.isValid()) {
				throw new WebApplicationException(
						Response.status(Response.Status.BAD_REQUEST)
						.entity("Session with ID '" + sid + "' not found or not valid")
						.build());
			}

			// Get Token
			Token t = s.getToken(tid);
			// The token is looked up only inside the given session, so a token ID paired with
			// another session's ID is not found and gives 400.
			if (t == null || !t.isValid()) {
				throw new WebApplicationException(
						Response.status(Response.Status.BAD_REQUEST)
						.entity("Token with ID '" + tid + "' not found or not valid")
						.build());
			}

			logger.trace("### Received Request to show Token. sessionId: '{}', tokenId: '{}'", s.getUID(), t.getUID());

			//get original JSON
			JSONObject result = new JSONObject(t.get("originalJSON").toString());

			return Response.status(Response.Status.OK)
					.entity(result.toString())
					.build();

		} catch (JSONException e) {
			logger.error(e.getMessage(), e);
			throw new WebApplicationException(
					Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE)
					.entity(e.getMessage())
					.build());
		} 	}
}
