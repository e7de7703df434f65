/*
 * Turns a consent-status query into a list of PolicyQueryDTOs and renders their statuses as JSON.
 * convertToToken reads the event, reason and study from the initial request. fillToken later
 * parses a body with "patients", "options" and optionally "policies". It builds one DTO per
 * patient and policy, taking the policies either from the body or from the consent service for the
 * event. fillToken also sets rType and qType, which getCallResponse uses to choose the simple
 * per-patient answer or the detailed per-policy answer. The status shown for each query is read
 * from the DTO at response time.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.token;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.dalsavik.ttp.dispatcher.common.Operator;
import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.Policy;
import org.dalsavik.ttp.dispatcher.common.model.PolicyKey;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.QueryConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.token.QueryPoliciesToken;
import org.dalsavik.ttp.dispatcher.common.services.IConsentService;
import org.dalsavik.ttp.dispatcher.common.util.IPolicyVersionConverter;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces.IEventToken;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces.ITokenGeneric;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.model.TokenCallObject;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.model.TokenCallObjectItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives Query params and returns PolicyStatuses in <m>simple</m> or
 * <m>detailed</m> mode
 */
public class QueryPoliciesTokenJSON extends QueryPoliciesToken implements
		ITokenGeneric<JSONObject>, IEventToken {

	private static final long serialVersionUID = -308309274538137127L;
	private final transient Logger logger = LoggerFactory.getLogger(this
			.getClass());
	private final transient DispatcherConfig config;
	/**
	 * Defaults to SIMPLE, so the simple form is used unless fillToken reads another resultType.
	 * qType stays null until fillToken sets it.
	 */
	private TokenResultType rType = TokenResultType.SIMPLE;
	private TokenQueryType qType;

	/**
	 * getType is called on any constant but scans all values, ignoring case. For example,
	 * "Detailed" yields DETAILED, while an unknown or null string yields null, which callers treat
	 * as invalid.
	 */
	public static enum TokenResultType {
		SIMPLE("simple"), DETAILED("detailed");

		String value;

		private TokenResultType(String v) {
			this.value = v;
		}

		public TokenResultType getType(String t) {
			for (TokenResultType type : this.values()) {
				if (type.getValue().equalsIgnoreCase(t)) {
					return type;
				}
			}
			return null;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Maps "eventBased" to EVENT and "policyBased" to POLICIES, with the same case-insensitive,
	 * null-on-miss lookup as TokenResultType.
	 */
	public static enum TokenQueryType {
		EVENT("eventBased"), POLICIES("policyBased");

		String value;

		private TokenQueryType(String v) {
			this.value = v;
		}

		public TokenQueryType getType(String t) {
			for (TokenQueryType type : this.values()) {
				if (type.getValue().equalsIgnoreCase(t)) {
					return type;
				}
			}
			return null;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Used only by fillToken, to fetch the policies for an event-based query.
	 */
	private transient IConsentService cmService;

	public QueryPoliciesTokenJSON(DispatcherConfig config,
			IPolicyVersionConverter converter, IConsentService cmService) {
		super(converter);
		this.config = config;
		this.cmService = cmService;
	}

	@Override
	public void convertToToken(JSONObject json) throws ValidationException {
		// All four keys are required, and a missing one becomes ValidationException. Fields are
		// handed to TokenUtils.addAllFields only after these four were read.
		try {
			JSONObject fields = json.getJSONObject("data").getJSONObject(
					"fields");
			setEvent(fields.getString("event"));
			setReason(fields.getString("reason"));
			setStudyId(fields.getString("study_id"));
			setStudyName(fields.getString("study_name"));
			TokenUtils.addAllFields(this, fields);

		} catch (JSONException e1) {
			throw new ValidationException(e1.getMessage());
		}
	}

	@Override
	public JSONObject getCallResponse() throws Exception {
		// rType is whatever fillToken last set, or SIMPLE if it never ran.
		if (rType.equals(TokenResultType.SIMPLE)) {
			return this.getSimpleResult();

		} else {
			return this.getDetailedResult();
		}

	}

	/**
	 * Uses two passes so every patient exists before policies are attached. Patients are keyed by
	 * getPatientId, but their output id is getSystemPatientId. Output order follows HashMap
	 * iteration, not input order. For example, queries (P1,A), (P1,B), (P2,A) give two patient
	 * objects, P1 with two policies and P2 with one.
	 */
	private JSONObject getDetailedResult() throws JSONException {
		JSONObject root = new JSONObject();
		JSONArray patientArr = new JSONArray();
		Map<String, JSONObject> patientsMap = new HashMap<String, JSONObject>();

		// The first DTO seen for a patient supplies its idString and idType. Later DTOs for the
		// same patient are skipped here.
		for (PolicyQueryDTO dto : this.getQueries()) {
			if (!patientsMap.containsKey(dto.getPatientId())) {
				JSONObject patObj = new JSONObject();
				patObj.put("idString", dto.getSystemPatientId());
				patObj.put("idType", dto.getIdType());
				patObj.put("policies", new JSONArray());
				patientsMap.put(dto.getPatientId(), patObj);
			}
		}

		for (PolicyQueryDTO dto : this.getQueries()) {
			JSONObject p = new JSONObject();
			p.put("policyId", dto.getQuery().getKey().getPolicyId());
			// Only status TRUE gives the string "true". Every other status, including unknown,
			// gives "false".
			p.put("isConsented", dto.getQuery().getStatus()
					.equals(Policy.PolicyStatus.TRUE) ? "true" : "false");
			// This lookup always finds an entry, because the first pass added one for every
			// query's patient id.
			patientsMap.get(dto.getPatientId()).getJSONArray("policies").put(p);
		}
		for (Map.Entry<String, JSONObject> pat : patientsMap.entrySet()) {
			patientArr.put(pat.getValue());
		}

		root.put("patients", patientArr);
		return root;

	}

	/**
	 * Combining each patient's policy statuses is delegated to QueryConsentDTO with Operator.AND.
	 * Each result key is read as a map holding "idString" and "idType", and the Boolean is written
	 * as the string "true" or "false".
	 */
	private JSONObject getSimpleResult() throws JSONException {
		JSONObject root = new JSONObject();
		JSONArray patientArr = new JSONArray();
		QueryConsentDTO cDto = new QueryConsentDTO();
		cDto.getQueries().addAll(this.getQueries());
		Map<Map<String, String>, Boolean> results = cDto.getConsentedByPatient(
				Operator.AND);

		for (Map.Entry<Map<String, String>, Boolean> e : results.entrySet()) {
			JSONObject patObj = new JSONObject();
			patObj.put("idString", e.getKey().get("idString"));
			patObj.put("idType", e.getKey().get("idType"));
			patObj.put("isConsented", e.getValue().toString());
			patientArr.put(patObj);
		}
		root.put("patients", patientArr);
		return root;
	}

	@Override
	public JSONObject getCallbackData() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void fillToken(JSONObject source) throws Exception {
		try {

			// Clearing first makes each call replace earlier queries. An exception partway through
			// leaves only the DTOs added before it.
			this.getQueries().clear();
			// Both "patients" and "options" must be present, or JSONException is thrown here and
			// converted to ValidationException at the end.
			JSONArray patients = source.getJSONArray("patients");
			JSONObject options = source.getJSONObject("options");

			// Get ResultType
			if (!source.has("options")) {
				throw new ValidationException("'options' not found in JSON");
			}

			// resultType is optional and defaults to SIMPLE. A present but unknown value is
			// rejected rather than defaulted.
			if (options.has("resultType")) {
				String resultType = options.getString("resultType");
				rType = TokenResultType.DETAILED.getType(resultType);
				if (rType == null) {
					throw new ValidationException("given ResultType '"
							+ resultType + "' not found");
				}
			} else {
				rType = TokenResultType.SIMPLE;
			}

			// Get QueryType
			if (!options.has("queryType")) {
				// queryType has no default and must name a known type.
				throw new ValidationException("QueryType not found");
			}
			String resultType = options.getString("queryType");
			qType = TokenQueryType.EVENT.getType(resultType);
			if (qType == null) {
				throw new ValidationException("given QueryType '" + resultType
						+ "' not found");
			}

			// check for wrong combinations
			if ((rType.equals(TokenResultType.DETAILED) && qType
					.equals(TokenQueryType.EVENT))
					|| (qType.equals(TokenQueryType.EVENT) && source
							.has("policies"))) {
				// Two cases are rejected: a detailed result with an event-based query, and an
				// event-based query that also sends a top-level "policies" array. A detailed
				// answer therefore needs a policyBased query.
				throw new ValidationException(
						"this combination of parameters is not allowed.");
			}

			// get UnknownStateIsConsideredAsDeclined
			if (options.has("unknownStateIsConsideredAsDeclined")) {
				// Only the string "true", in any case, turns the flag on. Any other value, or no
				// key at all, leaves it false.
				String unknownStateIsConsideredAsDeclined = options
						.getString("unknownStateIsConsideredAsDeclined");
				this
						.setUnknownStateIsConsideredAsDeclined("true"
								.equalsIgnoreCase(unknownStateIsConsideredAsDeclined));
			} else {
				this.setUnknownStateIsConsideredAsDeclined(false);
			}
			// Get PolicyList

			List<PolicyQuery> queriesByEvent = null;
			// Event policies are fetched once, before the patient loop, and reused for every
			// patient.
			if (this.getqType().equals(TokenQueryType.EVENT)) {
				queriesByEvent = cmService.getPoliciesForEvent(this.getEvent());
			}

			// One DTO is made per patient and policy. For example, 2 patients and 3 policies give
			// 6 queries. Every patient needs both "idString" and "idType".
			for (int i = 0; i < patients.length(); i++) {

				JSONObject patient = patients.getJSONObject(i);
				// The "policies" array sits at the top level of source and applies to every
				// patient alike.
				if (source.has("policies")) {
					JSONArray policies = source.getJSONArray("policies");

					for (int j = 0; j < policies.length(); j++) {
						JSONObject policy = policies.getJSONObject(j);
						// The policy domain and signer id type always come from the dispatcher
						// config defaults, never from the request.
						PolicyKey key = new PolicyKey(this.config
								.getCmConfig().getDefaultPolicyDomain(),
								policy.getString("policyId"));

						PolicyQuery query;
						// With a "policyVersionRange" the range is kept and versions are checked.
						// Without it, an empty range is used and the DTO is told to ignore version
						// numbers.
						if (policy.has("policyVersionRange")) {
							query = new PolicyQuery(key, policy
									.getString("policyVersionRange"));
						} else {
							query = new PolicyQuery(key, "");
						}

						PolicyQueryDTO dto = new PolicyQueryDTO(query, patient
								.getString("idString"), this.config
								.getCmConfig().getDefaultSignerIdType());
						dto.getConfig()
								.setIgnoreVersionNumber(!policy.has("policyVersionRange"));
						logger
								.trace(
										"IgnoreVersionNumber in Dto-Config ? {}",
										dto.getConfig().isIgnoreVersionNumber());
						dto.setIdType(patient.getString("idType"));

						this.getQueries().add(dto);
					}
				} else {
					// queriesByEvent is only filled for EVENT queries. A policyBased query that
					// sends no "policies" array therefore ends here and is rejected.
					if (queriesByEvent == null) {
						throw new ValidationException("'policies' not found in JSON");
					}
					for (PolicyQuery pq : queriesByEvent) {
						// The same PolicyQuery instances from the service are shared by every
						// patient's DTO, and the ignore-version flag is not set on them.
						PolicyQueryDTO dto = new PolicyQueryDTO(pq, patient
								.getString("idString"), this.config
								.getCmConfig().getDefaultSignerIdType());
						dto.setIdType(patient.getString("idType"));
						this.getQueries().add(dto);
					}
				}

			}
		} catch (JSONException e) {

			// JSON problems anywhere above surface as ValidationException carrying the parser's
			// message.
			throw new ValidationException(e.getMessage());
		}

	}

	@Override
	public TokenCallObject getCallInfo(String baseUrl) {

		// An action item using POST. For baseUrl B and UID U the target is
		// B/consent/policy/query/U.
		TokenCallObjectItem item = new TokenCallObjectItem(
				TokenCallObjectItem.TYPE.ACTION.toString(),
				TokenCallObjectItem.METHOD.POST.toString(), baseUrl
						+ "/consent/policy/query/" + this.getUID());
		TokenCallObject o = new TokenCallObject();
		o.getItems().add(item);
		return o;
	}

	public TokenResultType getrType() {
		return rType;
	}

	public void setrType(TokenResultType rType) {
		this.rType = rType;
	}

	public TokenQueryType getqType() {
		return qType;
	}

	public void setqType(TokenQueryType qType) {
		this.qType = qType;
	}

	@Override
	public String getEventId() {
		// The event id is the "event" string read by convertToToken.
		return super.getEvent();
	}
}
