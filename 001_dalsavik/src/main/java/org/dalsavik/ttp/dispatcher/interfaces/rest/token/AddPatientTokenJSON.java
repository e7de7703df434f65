/*
 * Fills an add-patient token from a JSON request and tells the client how to reach it. The
 * request's "data" object may carry callback and redirect strings and must carry a "fields" object
 * with location and study keys. getCallInfo describes a GET form at the base URL. The result,
 * callback-data and fill operations all throw UnsupportedOperationException, so convertToToken and
 * getCallInfo are the only working paths.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.token;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.token.AddPatientToken;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces.ITokenGeneric;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.model.TokenCallObject;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.model.TokenCallObjectItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddPatientTokenJSON extends AddPatientToken implements ITokenGeneric<JSONObject> {

	private static final long serialVersionUID = 8216151904121608894L;
	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void convertToToken(JSONObject json) throws ValidationException {
		try {
			// Callback and redirect are optional. A missing key, or a missing "data" object, is
			// only logged at info level and the value stays unset.
			setCallback(json.getJSONObject("data").getString("callback"));
		} catch (JSONException e) {
			logger.info("### Callback not found in JSON. ErrorMessage: {}", e
					.getMessage());
		}

		try {
			setRedirect(json.getJSONObject("data").getString("redirect"));
		} catch (JSONException e) {
			logger.info("### Redirect not found in JSON. ErrorMessage: {}", e
					.getMessage());
		}

		try {
			// The five location and study keys are required. If any is absent, JSONException
			// becomes ValidationException, and setters already applied before it keep their
			// values.
			JSONObject fields = json.getJSONObject("data").getJSONObject(
					"fields");
			setLocationId(fields.getString("location_id"));
			setLocationName(fields.getString("location_name"));
			setStudyId(fields.getString("study_id"));
			setStudyName(fields.getString("study_name"));
			setStudyShortname(fields.getString("study_shortname"));

			// This runs only after all five required keys were read, so the whole fields object is
			// handed on only for a complete request.
			TokenUtils.addAllFields(this, fields);
		} catch (JSONException e) {
			throw new ValidationException(e.getMessage());
		}
	}

	@Override
	public JSONObject getCallResponse() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public JSONObject getCallbackData() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void fillToken(JSONObject source) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public TokenCallObject getCallInfo(String baseUrl) {
		// A single form item using GET at baseUrl as given. No token id is appended, unlike the
		// action tokens that build their own path.
		TokenCallObjectItem item = new TokenCallObjectItem(
				TokenCallObjectItem.TYPE.FORM.toString(),
				TokenCallObjectItem.METHOD.GET.toString(), baseUrl);
		TokenCallObject o = new TokenCallObject();
		o.getItems().add(item);
		return o;
	}

}
