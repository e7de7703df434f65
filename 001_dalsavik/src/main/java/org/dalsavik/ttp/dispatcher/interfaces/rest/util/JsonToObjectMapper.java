/*
 * Turns raw JSON strings into dispatcher objects by parsing them with Jackson into nested maps,
 * then flattening those into single-level maps with dotted keys. getToken builds only
 * create-patient tokens and stores the flattened data object as the token data. fillSession stores
 * the whole flattened document as the session data. Both methods share the recursive flattener,
 * which prefixes every key with a fixed base name.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.AddPatientToken;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;
import org.dalsavik.ttp.dispatcher.interfaces.rest.resource.FunctionsMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class JsonToObjectMapper {
	static Logger logger = LoggerFactory.getLogger(JsonToObjectMapper.class);

	/**
	 * Only types that FunctionsMap maps to CREATE_PATIENT produce a token. QUERY_POLICY, other
	 * functions and unknown types raise JsonMappingException, and an empty type raises
	 * JSONException. The data value is read back as JSON text and parsed again by Jackson.
	 */
	@Deprecated
	public static Token getToken(String json) throws JSONException, JsonParseException, JsonMappingException, IOException {

		JSONObject jo = new JSONObject(json);

		Token t = null;
		if (!StringUtils.isEmpty(jo.getString("type"))) {
			String type = jo.getString("type");

			if (FunctionsMap.getInstance().containsKey(type)) {
				if (FunctionsMap.getInstance().get(type).equals(FunctionsMap.Functions.CREATE_PATIENT)) {
					t = new AddPatientToken();
					// hinterlege TokenDaten als flache HashMap im Token

					HashMap<String, Object> data = new ObjectMapper().readValue(jo.getString("data"), HashMap.class);
					// erzeuge eine flache ObjectMap als data
					data = getFlatHashMap(new HashMap<String, Object>(), data, "data");
					logger.debug("TokenData: '{}'", data.toString());
					t.setData(data);

				} else if (FunctionsMap.getInstance().get(type).equals(FunctionsMap.Functions.QUERY_POLICY)) {
					logger.warn("token handling for '"+FunctionsMap.Functions.QUERY_POLICY+"' is not implemented");
					throw new JsonMappingException("'" + type + "' is not a valid TokenType");
				} else {
					logger.warn("'{}' is not a valid TokenType", type);
					throw new JsonMappingException("'" + type + "' is not a valid TokenType");
				}
			} else {
				// tokentype not in functionalList
				logger.warn("'{}' is not a valid TokenType", type);
				throw new JsonMappingException("'" + type + "' is not a valid TokenType");
			}
		} else {
			// no tokentype selected
			throw new JSONException("'type'-attribute is missing");
		}

		return t;
	}

	/**
	 * Overwrites the session's data with the whole document flattened under the session prefix,
	 * and returns the same session instance.
	 */
	public static DispatcherSession fillSession(DispatcherSession s, String json) throws JSONException, JsonParseException, JsonMappingException, IOException {

		HashMap<String, Object> data = new ObjectMapper().readValue(json, HashMap.class);
		data = getFlatHashMap(new HashMap<String, Object>(), data, "session");
		logger.info(data.toString());

		s.setData(data);

		return s;
	}

	/**
	 * Walks current depth-first, recursing into each Map value and copying every other value,
	 * lists included, under base plus a dot plus the key. For base data and {"a":{"b":1},"c":2} it
	 * adds data.a.b=1 and data.c=2. Entries accumulate in rootMap, and a later duplicate flat key
	 * replaces the earlier one.
	 */
	private static HashMap<String, Object> getFlatHashMap(HashMap<String, Object> rootMap, HashMap<String, Object> current, String base) {

		for (String k : current.keySet()) {
			if (current.get(k) instanceof Map) {
				rootMap = getFlatHashMap(rootMap, (HashMap<String, Object>) current.get(k), base+"."+k);
			} else
				rootMap.put(base+"."+k, current.get(k));
		}
		return rootMap;
	}

}
