/*
 * Handles consent policy queries over REST: the POST handler runs the shared checks in
 * startTokenProcess, which fill and validate a QueryPoliciesTokenJSON from the JSON body, and then
 * audits the call and fires a QueryPoliciesEvent. When a pseudonym domain mapping pattern is
 * configured, it swaps each query's patient id for a pseudonym from the PSN service. It then sends
 * the token's DTO to the consent service and returns the token's call response. Exceptions are
 * turned into 400 or 500 responses that carry a generated error code.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.resource;

import java.util.HashMap;
import java.util.Map;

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
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.commons.audit.model.AuditEntry;
import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.LogErrorCodeGenerator;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.QueryConsentDTO;
import org.dalsavik.ttp.dispatcher.common.services.IConsentService;
import org.dalsavik.ttp.dispatcher.common.services.IPsnService;
import org.dalsavik.ttp.dispatcher.common.utils.XmlSerializer;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.event.QueryPoliciesEvent;
import org.dalsavik.ttp.dispatcher.interfaces.rest.exception.RestResponse;
import org.dalsavik.ttp.dispatcher.interfaces.rest.token.QueryPoliciesTokenJSON;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST endpoints for consent manager interface
 */
@Path("/consent")
@Stateless
public class ConsentResource extends AbstractResource
{
	/**
	 * Hides the logger field declared in AbstractResource, so inherited methods keep logging
	 * through the superclass field.
	 */
	Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Service to call consent manager interface
	 */
	@EJB
	private volatile IConsentService cmService;

	/**
	 * Service do get psn or generate psn if none exists
	 */
	@EJB
	private volatile IPsnService psnService;

	@Inject
	private volatile Event<QueryPoliciesEvent> queryPoliciesEvent;

	@POST
	@Path("/policy/query/{tokenId}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response queryPolicy(@Context final HttpServletRequest req, final @PathParam("tokenId") String tokenId, final String json)
	{
		// Declared outside the try so the finally block can remove the token once a session has
		// been obtained; it stays null if startTokenProcess fails.
		DispatcherSession s = null;
		logger.debug("incoming json\n {}", json);

		try
		{
			// Requires the api-key permission "call" on "queryPolicies", fills the token from the
			// parsed JSON and validates it. Malformed JSON throws JSONException here, which is
			// answered with 400 below.
			RestResponse<JSONObject> response = startTokenProcess(new JSONObject(json), req, QueryPoliciesTokenJSON.class, tokenId, "queryPolicies", "call", true, true);

			// The 400, 403 or 500 response built by startTokenProcess is passed back unchanged; s
			// is still null at this point, so the finally block removes no token.
			if (response.isError()) return response.getResponse();

			// The cast holds because startTokenProcess rejected any token whose class name differs
			// from QueryPoliciesTokenJSON.
			QueryPoliciesTokenJSON token = (QueryPoliciesTokenJSON) response.getToken();
			s = response.getSession();

			DispatcherConfig dConf = config.getDispatcherConfig();

			// The audited XML is the token as filled from the request, before any patient id is
			// replaced.
			AuditEntry ae = new AuditEntry(s.getUser().getUserConcat(), "QUERY_POLICIES", s.getSourceSystem(), ConsentResource.class.getName()).addAdditionalData("IP", getClientIpAdress(req)).addAdditionalData("token", XmlSerializer.serializeToXml(token));
			audit(ae, s, token);
			// CDI fires synchronously, so observers see the queries before the pseudonym
			// replacement below.
			queryPoliciesEvent.fire(new QueryPoliciesEvent(token, s));

			/*
			 *  map idType to psnDomain and generate psn and replace patientId in incoming queries 
			 *  psnDomainMappingIdPattern must be set to use this
			 *  defaultSignerIdType is copied to the query
			 */
			if (StringUtils.isNotEmpty(dConf.getConsentPsnConfig().getPsnDomainMappingIdPattern()))
			{
				// {idType} is overwritten for each query, so two queries with id types A and B
				// produce two mapping-id lookups that share the study and workflow tags.
				Map<String, String> tagParameter = new HashMap<>();
				tagParameter.put("{studyId}", token.getStudyId());
				tagParameter.put("{studyName}", token.getStudyName());
				tagParameter.put("{workflow}", dConf.getConsentPsnConfig().getConsentPsnWorkflow());

				for (PolicyQueryDTO query : token.getQueries())
				{
					tagParameter.put("{idType}", query.getIdType());
					String mappingId = dConf.getConsentPsnConfig().getPsnDomainMappingId(tagParameter);
					String consentPsn = psnService.getPSN(mappingId, dConf.getConsentPsnConfig().getConsentPsnWorkflow(), query.getPatientId());
					query.setPatientIdType(dConf.getCmConfig().getDefaultSignerIdType());
					logger.trace("SignerIdType: {}", query.getPatientIdType());
					// The original id must be saved in systemPatientId before the next line
					// overwrites patientId with the pseudonym.
					query.setSystemPatientId(query.getPatientId());
					query.setPatientId(consentPsn);
					// Copies the token-level flag into each query's own config.
					query.getConfig().setUnknownStateIsConsideredAsDeclined(token.isUnknownStateIsConsideredAsDeclined());
				}
			}

			//call!
			token.createDTO();
			// The queries returned by the consent service replace the token's queries, so the call
			// response built below reflects the query results.
			QueryConsentDTO dto = cmService.queryPolicies((QueryConsentDTO) token.getDTO(DispatcherDto.DtoType.QUERY_CONSENT));
			token.setQueries(dto.getQueries());

			//remove called token from session
			s.removeToken(token.getUID());

			return Response.status(Status.OK).entity(token.getCallResponse().toString()).build();
		}
		catch (JSONException e)
		{
			// genErrCode puts a code into the log line, and getLastErrCode appends it to the
			// response body so a client message can be matched to its log entry.
			logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
			throw new WebApplicationException(Response.status(Status.BAD_REQUEST).entity("Given JSON is not valid for this TokenType" + LogErrorCodeGenerator.getLastErrCode()).build());
		}
		catch (ValidationException e)
		{
			logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
			throw new WebApplicationException(Response.status(Status.INTERNAL_SERVER_ERROR).entity("Error while validating the request or response " + LogErrorCodeGenerator.getLastErrCode()).build());
		}
		catch (DispatcherException e)
		{
			logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
			throw new WebApplicationException(Response.status(Status.INTERNAL_SERVER_ERROR).entity("Error by internal service " + LogErrorCodeGenerator.getLastErrCode()).build());
		}
		catch (Exception e)
		{
			logger.error(LogErrorCodeGenerator.genErrCode() + e.getMessage(), e);
			throw new WebApplicationException(Response.status(Status.INTERNAL_SERVER_ERROR).entity("Error by internal service " + LogErrorCodeGenerator.getLastErrCode()).build());
		}
		finally
		{
			//remove called token from session
			if (s != null) s.removeToken(tokenId);
		}

	}
}
