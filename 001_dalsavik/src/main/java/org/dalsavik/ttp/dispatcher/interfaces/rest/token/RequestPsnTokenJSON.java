/*
 * Carries a pseudonym request from parsing to the JSON answers. convertToToken reads the study,
 * event, reason, optional callback and requested method. fillToken reads the source and target id
 * types and turns each item into a PsnRequest. getCallResponse and getCallbackData render the
 * outcome of those requests. The event's psn configuration for the id type pair, found in
 * DispatcherConfig, decides whether the call is callback-only. That decision sets the callback
 * flag and picks which id the immediate response returns. fillToken must run after convertToToken,
 * because the config lookup needs the event.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.token;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.config.common.DispatcherEvent;
import org.dalsavik.ttp.dispatcher.common.config.psn.PsnQueryConfig;
import org.dalsavik.ttp.dispatcher.common.exception.CommonErrorCode;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.exception.ValueNotFoundException;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.token.RequestPsnToken;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces.IEventToken;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces.ITokenGeneric;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.model.TokenCallObject;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.model.TokenCallObjectItem;

public class RequestPsnTokenJSON extends RequestPsnToken implements
		ITokenGeneric<JSONObject>, IEventToken {

	private static final long serialVersionUID = 3370624696686915755L;
	/**
	 * Written in two places: convertToToken sets it true when a callback URL is given, and
	 * isCallback(String, String) overwrites it with the config value. Whichever runs last wins.
	 */
	private boolean callback = false;
	private String sourceIdType;
	private String targetIdType;
	private transient DispatcherConfig config;
	/**
	 * While this is not NONE, both responses carry only this code and the id types, with no items.
	 */
	private CommonErrorCode errorCode = CommonErrorCode.NONE;

	public RequestPsnTokenJSON(DispatcherConfig c) {
		this.config = c;
	}

	/**
	 * Returns false when the event is unknown, since a null entry makes the call throw
	 * NullPointerException, or when the id type pair lookup throws ValueNotFoundException. In
	 * every other case it returns true.
	 */
	public boolean validateEventAndIdTypes() {
		try {
			((DispatcherEvent) this.config.getEventConfig().getEvents().get(
					this.getEvent())).getPsnQueryConfig(sourceIdType,
					targetIdType);
		} catch (ValueNotFoundException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
		return true;
	}

	@Override
	public void convertToToken(JSONObject json) throws ValidationException {
		try {
			JSONObject fields = json.getJSONObject("data").getJSONObject(
					"fields");
			setStudyId(fields.getString("study_id"));
			setStudyName(fields.getString("study_name"));
			setEvent(fields.getString("event"));
			setReason(fields.getString("reason"));
			// The callback is optional. The flag is only raised when a callback value was actually
			// read.
			if (json.getJSONObject("data").has("callback")) {
				setCallback(json.getJSONObject("data").getString("callback"));
				callback = true;
			}

			// The top-level "method" key is required. "get" maps to GET, and "getOrCreate" or
			// "create" maps to GET_OR_GENERATE, ignoring case. Any other value leaves the method
			// unchanged.
			if (json.getString("method").equalsIgnoreCase("get")) {
				setMethod(PsnAction.GET);
			} else if (json.getString("method").equalsIgnoreCase("getOrCreate")
					|| json.getString("method").equalsIgnoreCase("create")) {
				setMethod(PsnAction.GET_OR_GENERATE);
			}

			TokenUtils.addAllFields(this, fields);
		} catch (JSONException e1) {
			throw new ValidationException(e1.getMessage());
		}
	}

	@Override
	public JSONObject getCallResponse() throws Exception {

		// Each item is written in one of two ways. A failed request gives its error code, its
		// source and an empty target. A successful one gives its source and either the temporary
		// id, for a callback-only config, or the real target id.
		JSONObject items = new JSONObject();
		items.put("sourceIdType", sourceIdType);
		items.put("targetIdType", targetIdType);
		JSONArray arr = new JSONArray();

		if (!errorCode.equals(CommonErrorCode.NONE)) {
			items.put("errorCode", errorCode.getValue());
		} else {
			for (PsnRequest r : this.getQueries()) {
				JSONObject item = new JSONObject();
				if (!r.getErrCode().equals(CommonErrorCode.NONE)) {
					item.put("errorCode", r.getErrCode().getValue());
					item.put("source", r.getSourceId());
					item.put("target", "");
				} else {
					item.put("source", r.getSourceId());
					// This re-reads the config on every item and also resets the callback field.
					// An unknown event or id type pair throws ValueNotFoundException out of
					// getCallResponse.
					if (this.isCallback(this.getSourceIdType(), this
							.getTargetIdType())) {
						item.put("target", r.getTempId());
					} else {
						item.put("target", r.getTargetId());
					}

				}
				arr.put(item);
			}
			items.put("items", arr);
		}
		return items;
	}

	@Override
	public JSONObject getCallbackData() throws Exception {
		JSONObject items = new JSONObject();
		items.put("sourceIdType", sourceIdType);
		items.put("targetIdType", targetIdType);
		JSONArray arr = new JSONArray();
		if (!errorCode.equals(CommonErrorCode.NONE)) {
			items.put("errorCode", errorCode.getValue());
		} else {
			for (PsnRequest r : this.getQueries()) {
				JSONObject item = new JSONObject();
				if (!r.getErrCode().equals(CommonErrorCode.NONE)) {
					item.put("errorCode", r.getErrCode().getValue());
					item.put("source", r.getSourceId());
					item.put("target", "");
				} else {

					// Successful items pair the temporary id with the real target id, the reverse
					// of the temporary target given in a callback-only immediate response.
					item.put("source", r.getTempId());
					item.put("target", r.getTargetId());
				}
				arr.put(item);
			}
			items.put("items", arr);
		}
		return items;

	}

	@Override
	public void fillToken(JSONObject json) throws Exception {
		try {
			// Clearing first makes each call replace the previous request list.
			this.getQueries().clear();
			sourceIdType = json.getString("sourceIdType");
			targetIdType = json.getString("targetIdType");

			// Called for its side effects: it sets the callback flag from config and fails early
			// with ValueNotFoundException if the event or id type pair is unknown. That exception
			// is not caught below, so it passes through unchanged.
			this.isCallback(sourceIdType, targetIdType);
			JSONArray requests = json.getJSONArray("items");
			// Every item needs a "source". All requests share the token-level source and target id
			// types as their domains.
			for (int i = 0; i < requests.length(); i++) {
				PsnRequest r = new PsnRequest();
				r.setSourceDomain(sourceIdType);
				r.setSourceId(requests.getJSONObject(i).getString("source"));
				r.setTargetDomain(targetIdType);
				this.getQueries().add(r);
			}
		} catch (JSONException e) {
			throw new ValidationException(e.getMessage());
		}
	}

	@Override
	public TokenCallObject getCallInfo(String baseUrl) {
		// An action item using POST. For baseUrl B and UID U the target is B/psn/request/U.
		TokenCallObjectItem item = new TokenCallObjectItem(
				TokenCallObjectItem.TYPE.ACTION.toString(),
				TokenCallObjectItem.METHOD.POST.toString(), baseUrl
						+ "/psn/request/" + this.getUID());
		TokenCallObject o = new TokenCallObject();
		o.getItems().add(item);
		return o;
	}

	/**
	 * Returns the stored flag without consulting the config, so it reflects whichever write came
	 * last.
	 */
	public boolean isCallback() {
		return this.callback;
	}

	public boolean isCallback(String sourceIdType, String targetIdType)
			throws ValueNotFoundException {
		DispatcherEvent e = (DispatcherEvent) config.getEventConfig()
				.getEvents().get(this.getEvent());
		// An event missing from the config would otherwise fail on the next call, so it is
		// reported by name instead.
		if (e == null) {
			throw new ValueNotFoundException("Event '" + getEvent()
					+ "' not found in config");
		}
		PsnQueryConfig pqConf = e.getPsnQueryConfig(sourceIdType, targetIdType);
		if (pqConf == null) {
			throw new ValueNotFoundException("PsnConfig for sourceIdType '"
					+ sourceIdType + "' and targetIdType '" + targetIdType
					+ "' not found in config ");
		}
		// The config's callback-only value is both stored and returned.
		callback = pqConf.isCallbackOnly();
		return callback;
	}

	public String getSourceIdType() {
		return sourceIdType;
	}

	public void setSourceIdType(String sourceIdType) {
		this.sourceIdType = sourceIdType;
	}

	public String getTargetIdType() {
		return targetIdType;
	}

	public void setTargetIdType(String targetIdType) {
		this.targetIdType = targetIdType;
	}

	/**
	 * Unlike isCallback, this does not check for an unknown event, so that case surfaces as
	 * NullPointerException rather than ValueNotFoundException.
	 */
	public PsnQueryConfig getPsnQueryConfig() throws ValueNotFoundException {
		return ((DispatcherEvent) this.config.getEventConfig().getEvents().get(
				this.getEvent())).getPsnQueryConfig(this.sourceIdType,
				this.targetIdType);

	}

	@Override
	public String getEventId() {
		// The event id is the "event" string read by convertToToken.
		return super.getEvent();
	}
}
