package org.dalsavik.ttp.dispatcher.interfaces.rest.resource;

import au.com.xprime.webapp.util.InetAddressUtil;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.commons.audit.interfaces.IAudit;
import org.dalsavik.commons.audit.model.AuditEntry;
import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.events.AuditEvent;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.AddPatientToken;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.ISecurityManager;
import org.dalsavik.ttp.dispatcher.common.services.ISessionManager;
import org.dalsavik.ttp.dispatcher.common.workflow.IWorkflowAdapter;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces.IEventToken;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces.ITokenGeneric;
import org.dalsavik.ttp.dispatcher.interfaces.rest.exception.RestResponse;
import org.dalsavik.ttp.dispatcher.interfaces.rest.util.JsonObjectConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * all rest resources extend from this class, contains common methods
 * 
 *
 */
public abstract class AbstractResource
{


	/**
	 * Two checks: the URL constructor rejects an unknown protocol or a null string, and toURI also
	 * rejects characters a URI forbids, such as an unescaped space.
	 */
	protected static boolean isValidURL(String url)
	{

		URL u = null;

		try
		{
			u = new URL(url);
		}
		catch (MalformedURLException e)
		{
			return false;
		}

		try
		{
			u.toURI();
		}
		catch (URISyntaxException e)
		{
			return false;
		}

		return true;
	}

	/**
	 * getClass() names the concrete resource, so log lines carry the subclass name.
	 */
	Logger logger = LoggerFactory.getLogger(getClass());

	/** name of request header for api-key */
	protected String apiKey = "mainzellisteApiKey";

	/** key used to save original JSON-String */
	protected final String key_originalJSON = "originalJSON";

	/**
	 * workflow-Adapter used for evaluation
	 */
	@EJB
	protected volatile IWorkflowAdapter wfAdapter;

	/**
	 * session-Manager for storing and manage open session
	 */
	@EJB
	protected volatile ISessionManager sessionManager;

	/**
	 * securitymanager for handling permission for this ressource
	 */
	@EJB
	protected volatile ISecurityManager securityManager;

	/**
	 * auditservice for safe audit data
	 */

	@EJB
	protected volatile IAudit audit;

	/**
	 * configuration-manager for config
	 */
	@EJB
	protected volatile IConfigManager config;

	/**
	 * {@link JsonObjectConverter} for JSON to object mapping
	 */
	@Inject
	protected volatile JsonObjectConverter converter;

	@EJB
	protected volatile IAliasService aliasService;

	@Inject
	protected Event<AuditEvent> auditEvent;

	/**
	 * Read once in init(); the other methods call config.getDispatcherConfig() again on each
	 * request.
	 */
	protected volatile DispatcherConfig dispConfig;

	/**
	 * Write audit-record with additional Attributes
	 * 
	 * @param ae      AuditEntry to which add some attribute
	 * @param session session the audited call belongs to
	 * @param token   token the audited call belongs to
	 * @return AuditEntry
	 */
	protected AuditEntry audit(AuditEntry ae, DispatcherSession session, Token token)
	{
		// The event is fired before the entry is stored so observers can add attributes; their
		// result replaces the entry's additional data before it is written.
		AuditEvent e = new AuditEvent(session, token, ae.getAdditionalData(), ae.getUser(), ae.getEvent(), ae.getSourceProject());
		auditEvent.fire(e);
		ae.setAdditionalData(e.getAdditionalAuditData());
		audit.audit(ae);
		return ae;
	}

	/**
	 * This method checks the requests header to get the api-key, which is default named with {@link #getApiKeyName()}
	 * <ul>
	 * <li>does an api-key exists</li>
	 * </ul>
	 * If request fails with something above an exception with error-message will be created.<br>
	 * 
	 * 
	 * @param req   {@link HttpServletRequest} for parsing parameter
	 * @return {@link String} with api-key if all parameters are fine
	 */
	protected String checkAndGetApiKey(HttpServletRequest req)
	{
		// The header name is read from config on every request, not cached.
		String api_key = req.getHeader(getApiKeyName());

		if (StringUtils.isEmpty(api_key))
		{
			logger.error("### No ApiKey found in RequestHeader");
			// Thrown, not returned: a missing or empty header ends the request with 401.
			throw new WebApplicationException(Response.status(Status.UNAUTHORIZED).entity("No ApiKey found in RequestHeader").build());
		}

		return api_key;
	}

	/**
	 * Execute a http post request so a callback can be send
	 * 
	 * @param body JSON-String with content
	 * @param url  URL-Address to send request to
	 * @throws HttpException wrapped Exception for the case that callback could not be send
	 */
	protected void executeCallbackPost(String body, String url) throws HttpException
	{

		// A new client per call; the finally block shuts it down, so connections are released on
		// success and on failure.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{

			HttpPost request = new HttpPost(url);
			StringEntity params = new StringEntity(body);
			request.addHeader("content-type", "application/json");

			request.setEntity(params);

			HttpResponse response = httpClient.execute(request);
			logger.trace("### Callback-Status-Code is {}", response.getStatusLine().getStatusCode());

			// Only exactly 200 counts as success, so 201 or 204 also fail. This exception is
			// caught below and rewrapped, so callers always get an HttpException.
			if (response.getStatusLine().getStatusCode() != 200) throw new HttpException("Could not successfully execute callback");


		}
		catch (Exception e)
		{
			throw new HttpException(e.getMessage(), e);
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}

	}

	protected String getApiKeyName()
	{

		// Overwrites the field on every call, so the initial default is only a fallback until this
		// runs. An empty configured name only logs a warning and is still returned.
		apiKey = config.getDispatcherConfig().getServerConfig().getApiKeyName();
		logger.trace("apiKey found in config: {}", apiKey);

		if (StringUtils.isEmpty(apiKey)) logger.warn("Name of ApiKey (dispatcher.apikey.name) could not be found in configuration");

		return apiKey;
	}

	/**
	 * This method searches for the base-address of this service.<br>
	 * protocol, domain and port are read from config; if domain or protocol are missing they are gained from the request
	 * 
	 * @param request http-Request
	 * @return baseURL of webservice
	 */

	protected String getBaseUrl(HttpServletRequest request)
	{
		String protocol = null;
		String domain = null;
		String port = "";

		//read from config
		DispatcherConfig dConf = config.getDispatcherConfig();
		protocol = dConf.getServerConfig().getProtocol();
		domain = dConf.getServerConfig().getDomain();
		port = dConf.getServerConfig().getPort();

		logger.debug("### ServerAttributes from config: {}://{}:{}", protocol, domain, port);

		if (StringUtils.isEmpty(domain) || StringUtils.isEmpty(protocol))
		{
			protocol = request.getScheme();
			domain = request.getServerName();

			if (request.getServerPort() == 80 && request.getServerPort() != 443)
			{
				// Port 80 is left out of the URL.
				port = "";
			}
			else
			{
				port = Integer.toString(request.getServerPort());
			}
		}

		return (protocol + "://" + domain + (StringUtils.isEmpty(port) || StringUtils.contains("null", port) || port == null ? "" : (":" + port)) + request.getContextPath());
	}

	/**
	 * Find ip adress of client (by request) even if there is passing a reverse proxy before
	 * 
	 * @param request HttpServletRequest for request-information
	 * @return String with ip adress
	 */
	protected String getClientIpAdress(HttpServletRequest request)
	{
		return InetAddressUtil.getAddressFromRequest(request);
	}

	/**
	 * For a tokenId, this method searches in all sessions for this tokenId. If a session contains an AddPatientToken under the tokenId
	 * this session is returned. If no session was found null will be returned
	 * 
	 * @param tokenId TokenId to search for
	 * @return DispatcherSession or null if not found
	 */
	protected DispatcherSession getSessionByTokenId(String tokenId)
	{
		// Linear scan over all sessions; the first match in iteration order wins, and only
		// AddPatientToken entries count, so other token types under the same id are skipped.
		for (DispatcherSession ds : sessionManager.getAllSessions())
		{
			Object dataEntry = ds.getData().get(tokenId);
			if (dataEntry != null)
			{
				if (dataEntry instanceof AddPatientToken) return ds;
			}
		}

		return null;
	}

	@PostConstruct
	public void init()
	{
		// Runs after injection, so config is available here but not in a constructor.
		dispConfig = config.getDispatcherConfig();
	}

	/**
	 * <ol>
	 * <li>Get Session by TokenID</li>
	 * <li>check if api-key exists and valid</li>
	 * <li>Get token and check if its instance of given InstanceType (as class)</li>
	 * <li>fill the token with content of given request</li>
	 * <li>validate token if requested</li>
	 * <li>check event permission for event tokens</li>
	 * </ol>
	 * If some fail the request aborts with appropriate StatusCode
	 * 
	 * @param <T>
	 * @param content        data in special format
	 * @param req            HttpServletRequest for detail information
	 * @param tokenType      class which the token must instance of.
	 * @param tokenId        for receiving the token
	 * @param securityObject secObject for verify permission for http-requests
	 * @param permission     permission which must be set on token
	 * @param validateToken  {@link Token#validate()} if true, else true
	 * @param fillToken      if true the token is filled with content, if false nothing will be done
	 * @return {@link RestResponse} with containing information
	 */
	protected <T> RestResponse<T> startTokenProcess(T content, HttpServletRequest req, Class<? extends ITokenGeneric<T>> tokenType, String tokenId, String securityObject, String permission, boolean validateToken, boolean fillToken)
	{

		// Failures are reported through the returned object with the error flag set, not thrown.
		// Checks run in order: session, api-key, token type, filling, validation, event
		// permission.
		RestResponse<T> response = new RestResponse<>();

		try
		{
			DispatcherSession s = sessionManager.getSessionByTokenId(tokenId);

			// A session that exists but is no longer valid is treated like a missing one.
			if (s == null || !s.isValid())
			{
				logger.error("Session not found or not valid for TokenID '{}'", tokenId);
				response.setResponse(Response.status(Status.BAD_REQUEST).entity("Session not found or not valid").build());
				response.setError(true);
				return response;
			}
			else
			{
				response.setSession(s);
			}

			//check api-key
			String api_key = checkAndGetApiKey(req);
			logger.debug("### ApiKey found in request header");

			if (StringUtils.isEmpty(api_key) || !securityManager.hasPermission(api_key, securityObject, permission))
			{
				logger.error("ApiKey has no permission '{}' on object '{}'", permission, securityObject);
				response.setResponse(Response.status(Status.FORBIDDEN).entity("Not authorized").build());
				response.setError(true);
				return response;
			}

			Token t = s.getToken(tokenId);

			// Exact class match by canonical name, so a subclass of tokenType is rejected. A null
			// token fails here and ends in the generic catch as a 500.
			if (!tokenType.getCanonicalName().equals(t.getClass().getCanonicalName()))
			{
				logger.error("Token not of expected type, TokenID '{}'", tokenId);
				response.setResponse(Response.status(Status.BAD_REQUEST).entity("Token not found or not valid").build());
				response.setError(true);
				return response;
			}

			ITokenGeneric<T> token = (ITokenGeneric) s.getToken(tokenId);
			response.setToken(token);

			if (fillToken) token.fillToken(content);

			// Validation runs after fillToken, so it checks the token filled with the incoming
			// content.
			if (validateToken && !t.validate())
			{
				logger.error("Token not valid, TokenID '{}'", tokenId);
				response.setResponse(Response.status(Status.BAD_REQUEST).entity("Given JSON is not valid for this TokenType").build());
				response.setError(true);
				return response;
			}

			// Checked after filling, so the event permission applies to the event id of the filled
			// token.
			if (token instanceof IEventToken)
			{
				IEventToken eToken = (IEventToken) token;
				if (!securityManager.hasPermission(api_key, "event", eToken.getEventId()))
				{
					logger.error("ApiKey has no permission '{}' on object '{}'", eToken.getEventId(), "event");
					response.setResponse(Response.status(Status.FORBIDDEN).entity("Not authorized").build());
					response.setError(true);
					return response;
				}
			}

		}
		catch (WebApplicationException e)
		{
			response.setResponse(e.getResponse());
			response.setError(true);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			response.setResponse(Response.status(Status.INTERNAL_SERVER_ERROR).entity("Internal server error occured").build());
			response.setError(true);

		}

		return response;
	}
}
