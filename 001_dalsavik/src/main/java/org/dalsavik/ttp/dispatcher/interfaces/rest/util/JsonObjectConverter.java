/*
 * Converts between Jettison JSON objects and dispatcher model objects for the REST interface.
 * Incoming session JSON is read from its data.fields object into a User, which is placed in a new
 * DispatcherSession. Incoming token JSON is routed by its type through FunctionsMap to one of four
 * JSON token classes, and each of those fills itself from the object. Outgoing sessions and tokens
 * become one-field JSON objects that hold only their UID. Building query-policy and PSN tokens
 * reads the injected config, service and consent beans, so instances must be created by the
 * container for those fields to be set.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.util;

import javax.ejb.EJB;
import javax.inject.Named;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.ttp.dispatcher.common.converter.AbstractCacheObjectConverter;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.User;
import org.dalsavik.ttp.dispatcher.common.model.token.AddPatientToken;
import org.dalsavik.ttp.dispatcher.common.model.token.QueryPoliciesToken;
import org.dalsavik.ttp.dispatcher.common.model.token.RequestPsnToken;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IConsentService;
import org.dalsavik.ttp.dispatcher.common.services.IServiceManager;
import org.dalsavik.ttp.dispatcher.interfaces.rest.resource.FunctionsMap;
import org.dalsavik.ttp.dispatcher.interfaces.rest.token.AddPatientTokenJSON;
import org.dalsavik.ttp.dispatcher.interfaces.rest.token.EditPatientTokenJSON;
import org.dalsavik.ttp.dispatcher.interfaces.rest.token.QueryPoliciesTokenJSON;
import org.dalsavik.ttp.dispatcher.interfaces.rest.token.RequestPsnTokenJSON;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class JsonObjectConverter extends AbstractCacheObjectConverter<JSONObject> {
	Logger logger = LoggerFactory.getLogger(getClass());

	@EJB
	private IConfigManager configManager;

	@EJB
	private IServiceManager serviceManager;

	@EJB
	private volatile IConsentService cmService;

	public JsonObjectConverter() {
		super();
	}

	/**
	 * Expects the user under data.fields with the six keys user_firstname, user_lastname,
	 * user_name, user_title, user_role and user_id. If any of these keys or either enclosing
	 * object is absent, the JSONException becomes a ValidationException, so no partly filled
	 * session is returned.
	 */
	@Override
	public DispatcherSession toSession(JSONObject json) throws ValidationException {
		logger.trace("### incoming json: {}", json.toString());
		try {
			DispatcherSession s = new DispatcherSession();
			User u = new User();
			JSONObject currentUser = json.getJSONObject("data").getJSONObject("fields");

			u.setFirstName(currentUser.getString("user_firstname"));
			u.setLastName(currentUser.getString("user_lastname"));
			u.setUsername(currentUser.getString("user_name"));
			u.setTitle(currentUser.getString("user_title"));
			u.setRole(currentUser.getString("user_role"));
			u.setId(currentUser.getString("user_id"));
			s.setUser(u);
			return s;
		} catch (JSONException e) {
			throw new ValidationException("Given JSON can not be converted to SessionObject");
		}
	}

	/**
	 * Delegates with no existing token, so the type is read from the JSON's type key.
	 */
	@Override
	public Token toToken(JSONObject input) throws ValidationException {
		return toToken(input, null);
	}

	/**
	 * Builds a new token, or refills a given one, from the JSON. With t null the type comes from
	 * the JSON's type key. With t given the type comes from t itself, and t must already be the
	 * matching JSON token class or a ValidationException is raised. For example, a type that maps
	 * to GENERATE_PSN yields a RequestPsnTokenJSON, while a type absent from FunctionsMap is
	 * rejected.
	 */
	@Override
	public Token toToken(JSONObject jo, Token t) throws ValidationException {
		logger.trace("### incoming json: {}", jo.toString());
		try {
			String type;
			if (t == null) {
				type = jo.getString("type");
			} else {
				type = t.getType();
			}

			if (FunctionsMap.getInstance().containsKey(type)) {
				FunctionsMap.Functions fn = FunctionsMap.getInstance().get(type);
				if (fn.equals(FunctionsMap.Functions.CREATE_PATIENT)) {
					if (t == null) {
						t = new AddPatientTokenJSON();
						((AddPatientTokenJSON) t).convertToToken(jo);
					} else {
						if (!(t instanceof AddPatientTokenJSON))
							throw new ValidationException("Given Token is not of expected TokenType '"
									+ AddPatientToken.class + "'");
					}
					((AddPatientTokenJSON) t).convertToToken(jo);
				} else if (fn.equals(FunctionsMap.Functions.QUERY_POLICY)) {
					// Query-policy tokens are created with the dispatcher config, the policy
					// version converter and the consent service, all taken from the injected
					// beans.
					if (t == null) {
						t = new QueryPoliciesTokenJSON(configManager.getDispatcherConfig(),
								serviceManager.getPolicyVersionConverter(), cmService);
						((QueryPoliciesTokenJSON) t).convertToToken(jo);
					} else {
						if (!(t instanceof QueryPoliciesTokenJSON))
							throw new ValidationException("Given Token is not of expected TokenType '"
									+ QueryPoliciesToken.class + "'");
					}
					((QueryPoliciesTokenJSON) t).convertToToken(jo);
				} else if (fn.equals(FunctionsMap.Functions.GENERATE_PSN)
						|| fn.equals(FunctionsMap.Functions.REQUEST_PSN)) {
					if (t == null) {
						t = new RequestPsnTokenJSON(configManager.getDispatcherConfig());
						((RequestPsnTokenJSON) t).convertToToken(jo);
					} else {
						if (!(t instanceof RequestPsnTokenJSON))
							throw new ValidationException("Given Token is not of expected TokenType '"
									+ RequestPsnToken.class + "'");
					}
					((RequestPsnTokenJSON) t).convertToToken(jo);
				} else if (fn.equals(FunctionsMap.Functions.EDIT_PATIENT)) {
					if (t == null) {
						t = new EditPatientTokenJSON();
						((EditPatientTokenJSON) t).convertToToken(jo);
					} else {
						if (!(t instanceof EditPatientTokenJSON))
							throw new ValidationException("Given Token is not of expected TokenType '"
									+ EditPatientTokenJSON.class + "'");
					}
					((EditPatientTokenJSON) t).convertToToken(jo);

				} else {
					// Known functions without a JSON token class here, such as CALL_SESSION, end
					// in this rejection.
					logger.error("### '{}' is not a valid TokenType, returning null", type);
					throw new ValidationException("'" + type + "' is not a valid TokenType");
				}
				// When t was passed in, that same instance is returned after being refilled.
				return t;
			} else {
				logger.error("### '{}' is not a valid TokenType, returning null", type);
				throw new ValidationException("'" + type + "' is not a valid TokenType");
			}
		} catch (JSONException e) {
			throw new ValidationException("Given JSON is not valid for available Tokens");
		}
	}

	/**
	 * Serializes only the token's UID, as in {"tokenId": uid}. A JSONException is logged and
	 * yields null instead of an exception, so callers must check for null.
	 */
	@Override
	public JSONObject fromToken(Token token) throws ValidationException {
		try {
			return new JSONObject().put("tokenId", token.getUID());
		} catch (JSONException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Serializes only the session's UID under sessionId. As in fromToken, a JSONException is
	 * logged and null is returned.
	 */
	@Override
	public JSONObject fromSession(DispatcherSession session) throws ValidationException {
		try {
			return new JSONObject().put("sessionId", session.getUID());
		} catch (JSONException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}
}
