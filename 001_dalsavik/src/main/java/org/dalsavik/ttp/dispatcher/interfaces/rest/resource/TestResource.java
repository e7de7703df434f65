/*
 * Test endpoints under /test that create sessions with fixed sample user data and tokens from
 * posted JSON. One builds the user-facing URL for a newly created token, one creates a given
 * number of session-and-token pairs, and one only logs a posted callback body. They use the
 * inherited security manager for permissions, the converter for token JSON and the session manager
 * for storage.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.resource;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.interceptor.Interceptors;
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
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.commons.audit.model.AuditEntry;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.dalsavik.ttp.dispatcher.common.monitoring.TimeMeasuringInterceptor;
import org.dalsavik.ttp.dispatcher.common.utils.XmlSerializer;
import org.dalsavik.ttp.dispatcher.interfaces.rest.util.URLBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Path("/test")
public class TestResource extends AbstractResource{
	Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Auf dieser Ressource dienen dem Test bestimmter Funktionen oder dem Ausprobieren.
	 */

	/**
	 * Simple test method to generate the TTP URL, which will be shown to the user
	 * @param tokenParam 
	 */
	@Path("/formUri")
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.TEXT_PLAIN)
	@Interceptors(TimeMeasuringInterceptor.class)
	public String getformUri(@Context HttpServletRequest req, String tokenParam
			) throws URISyntaxException, JsonParseException, JsonMappingException, JSONException, IOException, ValidationException {

		// The key is read straight from the header named by getApiKeyName(), not through
		// checkAndGetApiKey, and a missing key answers 401 instead of 403.
		String api_key = req.getHeader(getApiKeyName());

		logger.debug("Content-Type of Request is '{}'", req.getContentType());

		String result;
		DispatcherSession s = new DispatcherSession();
		s.getUser().setId("12345");
		s.getUser().setFirstName("Peter");
		s.getUser().setLastName("Testmann");

		if (StringUtils.isEmpty(api_key)){
			logger.error("No ApiKey found in RequestHeader");
			throw new WebApplicationException(
					Response.status(Response.Status.UNAUTHORIZED)
					.entity("No ApiKey found in RequestHeader")
					.build());
		}

		// Requires the 'ths'/'createSession' permission, not the 'session'/'create' permission
		// used by SessionResource.
		if (!this.securityManager.hasPermission(api_key, "ths", "createSession")){
			throw new WebApplicationException(
					Response.status(Response.Status.FORBIDDEN)
					.entity("Not authorized")
					.build());
		}

		s.setApiKey(api_key);
		
		logger.debug("ApiKey received");

		s.setApiKey(api_key);

		//session management
		this.sessionManager.createSession(s);

		//token management
		Token t = this.converter.toToken(new JSONObject(tokenParam));
		// The token and session are linked both ways after the session has already been stored
		// with the session manager.
		t.setSession(s);
		s.addOrUpdateToken(t);

		// The system name comes from the configuration key 'dispatcher.apikey.<key>.system'; an
		// empty value is only logged and stored as it is, with no fallback.
		String systemSource = config.get("dispatcher.apikey."+api_key+".system");
		if (StringUtils.isEmpty(systemSource)){
			logger.warn("No matching system found in config for given ApiKey");
		}
		s.setSourceSystem(systemSource);

		// The user is identified by ID only, and the entry names SessionResource as its source.
		AuditEntry ae = new AuditEntry(s.getUser().getId(), "TOKEN_CREATED", systemSource, "SessionResource");
		ae.getAdditionalData().put("IP",getClientIpAdress(req));
		ae.getAdditionalData().put("session", XmlSerializer.serializeToXml(s));
		audit(ae, s, t);

		Map<String, String> map = new HashMap<String, String>();

		map.put("tokenId",t.getUID());

		// Returns, as plain text, the URL of the CREATE_PATIENT function with the token's UID
		// supplied under 'tokenId'.
		result = URLBuilder.get(FunctionsMap.Functions.CREATE_PATIENT, getBaseUrl(req), map).toString();

		return result;
	}

	/**
	 * Simple test method to create the given number of sessions, each holding a token
	 * @param tokenParam 
	 */
	@Path("/fillSessions/{count}")
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.TEXT_PLAIN)
	public String fillSessions(@Context HttpServletRequest req, String tokenParam, 
			@PathParam("count") int count
			) throws URISyntaxException, JsonParseException, JsonMappingException, JSONException, IOException, ValidationException {

		// This endpoint has no separate empty-key check; whatever checkAndGetApiKey returns goes
		// straight to hasPermission.
		String api_key = checkAndGetApiKey(req);

		if (!this.securityManager.hasPermission(api_key, "ths", "createSession")){
			throw new WebApplicationException(
					Response.status(Response.Status.FORBIDDEN)
					.entity("Not authorized")
					.build());
		}

		// The count comes from the path; zero or a negative value creates nothing and still
		// returns "{ }".
		for (int i=0;i<count;i++){

			DispatcherSession s = new DispatcherSession();
			s.getUser().setId("12345");
			s.getUser().setFirstName("Peter");
			s.getUser().setLastName("Testmann");

			//token management
			Token t = this.converter.toToken(new JSONObject(tokenParam));
			// Unlike getformUri, the token is attached before the session is stored, and no API
			// key, source system or audit entry is set.
			t.setSession(s);
			s.addOrUpdateToken(t);

			//session management
			this.sessionManager.createSession(s);
		}

		return "{ }";
	}

	@Path("/callback/receive")
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Interceptors(TimeMeasuringInterceptor.class)
	public Response receiveCallback(@Context HttpServletRequest req, String json
			) throws URISyntaxException, JsonParseException, JsonMappingException, JSONException, IOException, ValidationException {

		// Only logs the body and answers 200 with no entity.
		logger.debug("### Callback received:\n{}",json);

		return Response.ok().build();
	}
}
