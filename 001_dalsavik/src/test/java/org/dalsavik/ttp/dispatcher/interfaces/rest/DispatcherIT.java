/*
 * Exercises the dispatcher's REST resources, and some of its SOAP services, with plain HTTP
 * requests and JSON built by joining strings. The usual path is session, then token, then a call
 * to the URL named in the token's answer: session posts the user, token posts a typed token into a
 * fresh session, and callUrl takes the first call item's url, where requestPsn and queryPolicies
 * send their payload. Each helper asserts the status it needs, so a failure stops the test at the
 * step that caused it. One test also counts audit rows over JDBC, and one creates pseudonyms over
 * SOAP to check what a REST listing returns.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The dispatcher's REST jobs over HTTP. Needs the WAR deployed on the WildFly 26 of
 * scripts/wildfly26-setup.sh (-Ddispatcher.url) with the config rows of
 * 001_dalsavik/setup/dispatcher-seed.sql: API key K1, event "visit" asking policy p_data, the
 * consent stand-in's patients 4711 (consented) and 4712 (declined).
 */
class DispatcherIT {

	private static final String BASE = System.getProperty("dispatcher.url", "http://127.0.0.1:8080/nvr");
	/**
	 * Returned URLs are checked only by their path suffix, so the host part in them is not
	 * compared with this base.
	 */
	private static final String REST = BASE + "/rest";
	/**
	 * Body of a session request; the test below shows that a user with only user_id is refused
	 * with 400.
	 */
	private static final String USER = "{\"data\":{\"fields\":{\"user_firstname\":\"Ada\",\"user_lastname\":\"Berg\","
			+ "\"user_name\":\"aberg\",\"user_title\":\"\",\"user_role\":\"nurse\",\"user_id\":\"u1\"}}}";
	/**
	 * Token fields without braces, spliced into a fields object; event "visit" is the one the test
	 * database configures.
	 */
	private static final String STUDY = "\"study_id\":\"S1\",\"study_name\":\"Study one\",\"event\":\"visit\",\"reason\":\"care\"";
	/**
	 * Fields of a site, used for the addPatient and editPatient tokens.
	 */
	private static final String SITE = "\"location_id\":\"L1\",\"location_name\":\"Ward\",\"study_id\":\"S1\","
			+ "\"study_name\":\"Study one\",\"study_shortname\":\"s1\"";
	/**
	 * One client for all requests; it keeps no cookies and does not follow redirects.
	 */
	private static final HttpClient HTTP = HttpClient.newHttpClient();

	/**
	 * A null body sends none, as for GET; a null key leaves out the apiKey header, which is how
	 * the 401 cases are made. Content-Type is JSON on every request.
	 */
	private static HttpResponse<String> send(String method, String url, String body, String apiKey) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		if (apiKey != null) {
			b.header("apiKey", apiKey);
		}
		return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Any status other than 201 fails with the body as message.
	 */
	private static JSONObject created(HttpResponse<String> r) throws Exception {
		assertEquals(201, r.statusCode(), r.body());
		return new JSONObject(r.body());
	}

	/**
	 * Opens a new session with key K1 on each call.
	 */
	private static String session() throws Exception {
		return created(send("POST", REST + "/sessions", USER, "K1")).getString("sessionId");
	}

	/** creates a token in a new session; returns the answer with the call item */
	private static JSONObject token(String type, String method, String fields, String data) throws Exception {
		// method is left out when null; data is raw text placed after fields inside the data
		// object, so it must start with a comma: ",\"redirect\":\"x\"" gives
		// {"fields":{...},"redirect":"x"}.
		String json = "{\"type\":\"" + type + "\"," + (method == null ? "" : "\"method\":\"" + method + "\",")
				+ "\"data\":{\"fields\":{" + fields + "}" + data + "}}";
		// Every token gets its own new session.
		return created(send("POST", REST + "/sessions/" + session() + "/tokens", json, "K1"));
	}

	private static String callUrl(JSONObject token) throws Exception {
		// Only the first entry of the call array is used.
		return token.getJSONArray("call").getJSONObject(0).getString("url");
	}

	private static HttpResponse<String> requestPsn(String target, String source, String data) throws Exception {
		// Always asks with method getOrCreate and one item: a source id of type pid mapped to the
		// target id type.
		JSONObject t = token("requestPSN", "getOrCreate", STUDY, data);
		return send("POST", callUrl(t), "{\"sourceIdType\":\"pid\",\"targetIdType\":\"" + target
				+ "\",\"items\":[{\"source\":\"" + source + "\"}]}", "K1");
	}

	private static HttpResponse<String> queryPolicies(String patients, String options) throws Exception {
		// patients is raw text inside the array, so a caller can close the array early and add
		// more keys.
		JSONObject t = token("queryPolicies", null, STUDY, "");
		return send("POST", callUrl(t), "{\"patients\":[" + patients + "],\"options\":{" + options + "}}", "K1");
	}

	/** calls a SOAP operation of the WAR; returns its return value */
	private static String soap(String service, String namespace, String operation, String args) throws Exception {
		// The operation element sits in prefix p of the given namespace; args is raw XML of its
		// arguments.
		String envelope = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:p=\"" + namespace + "\">"
				+ "<s:Body><p:" + operation + ">" + args + "</p:" + operation + "></s:Body></s:Envelope>";
		HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(BASE + "/" + service)).header("Content-Type", "text/xml")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, r.statusCode(), r.body());
		// Returns the text between the return tags; when there is no return element the whole body
		// comes back unchanged.
		return r.body().replaceAll(".*<return>(.*)</return>.*", "$1");
	}

	private static String soapPsn(String operation, String args) throws Exception {
		// The pseudonym service's endpoint name and namespace for its SOAP calls.
		return soap("PSNManagerBean", "http://psn.ttp.ganimed.dalsavik.evrinor.org/", operation, args);
	}

	@Test
	void sessionNeedsAKnownApiKeyAndIsAudited() throws Exception {
		JSONObject s = created(send("POST", REST + "/sessions", USER, "K1"));
		assertTrue(s.getString("uri").endsWith("/nvr/rest/sessions/" + s.getString("sessionId")), s.toString());
		// No key gives 401, an unknown key 403, and a user lacking its other fields 400.
		assertEquals(401, send("POST", REST + "/sessions", USER, null).statusCode());
		assertEquals(403, send("POST", REST + "/sessions", USER, "K9").statusCode());
		assertEquals(400, send("POST", REST + "/sessions", "{\"data\":{\"fields\":{\"user_id\":\"u1\"}}}", "K1").statusCode());

		// Database host, user and password come from system properties with local defaults.
		String url = "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1:3306") + "/dispatcher";
		try (Connection c = DriverManager.getConnection(url, System.getProperty("db.user", "dalsavik"), System.getProperty("db.password", "dalsavik"));
				PreparedStatement p = c.prepareStatement("select count(*) from audit where event = ? and sourceProject = ? and additionalData like ?")) {
			// Counts rows of event SESSION_CREATED from system TestSystem whose additional data
			// holds this session id; exactly one means each session is audited once.
			p.setString(1, "SESSION_CREATED");
			p.setString(2, "TestSystem");
			p.setString(3, "%" + s.getString("sessionId") + "%");
			try (ResultSet rs = p.executeQuery()) {
				// A count query always returns one row, so next() needs no check.
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
		}
	}

	@Test
	void tokensOfEveryTypeAreCreatedWithTheirCallAndShown() throws Exception {
		String sid = session();
		// Built by hand instead of through token so it lands in the session sid, which the GET
		// below then reads.
		String query = "{\"type\":\"queryPolicies\",\"data\":{\"fields\":{" + STUDY + "}}}";
		JSONObject t = created(send("POST", REST + "/sessions/" + sid + "/tokens", query, "K1"));
		// The call URL ends with the policy query path followed by the token id.
		assertTrue(callUrl(t).endsWith("/nvr/rest/consent/policy/query/" + t.getString("tokenId")), t.toString());
		HttpResponse<String> shown = send("GET", REST + "/sessions/" + sid + "/tokens/" + t.getString("tokenId"), null, "K1");
		assertEquals(200, shown.statusCode());
		// Reading the token back returns the fields it was created with.
		assertEquals("visit", new JSONObject(shown.body()).getJSONObject("data").getJSONObject("fields").getString("event"));
		assertEquals(401, send("GET", REST + "/sessions/" + sid + "/tokens/" + t.getString("tokenId"), null, null).statusCode());

		// Both request methods lead to the same pseudonym request path.
		for (String method : new String[] {"get", "getOrCreate"}) {
			assertTrue(callUrl(token("requestPSN", method, STUDY, "")).contains("/nvr/rest/psn/request/"));
		}
		JSONObject generate = token("generatePSN", "create", STUDY, "");
		// generatePSN with method create gives a call of type ACTION.
		assertEquals("ACTION", generate.getJSONArray("call").getJSONObject(0).getString("type"));
		assertTrue(callUrl(generate).contains("/nvr/rest/psn/request/"));
		String redirect = ",\"redirect\":\"http://127.0.0.1:8080/done\"";
		// The call URL of an addPatient token is the REST base itself.
		assertTrue(callUrl(token("addPatient", null, SITE, redirect)).endsWith("/nvr/rest"));
		String edit = SITE + ",\"event\":\"visit\",\"reason\":\"care\",\"idType\":\"pid\",\"idString\":\"4711\"";
		// An editPatient token gives a call of type FORM.
		assertEquals("FORM", token("editPatient", null, edit, redirect).getJSONArray("call").getJSONObject(0).getString("type"));

		// a required field missing, an unknown session
		assertEquals(400, send("POST", REST + "/sessions/" + sid + "/tokens", "{\"type\":\"queryPolicies\",\"data\":{\"fields\":{}}}", "K1").statusCode());
		// An unknown session id gives 400, as a missing field does.
		assertEquals(400, send("POST", REST + "/sessions/nope/tokens", query, "K1").statusCode());
	}

	@Test
	void eventBasedQueryAnswersPerPatient() throws Exception {
		// Two patients in one event-based query, 4711 and 4712.
		HttpResponse<String> r = queryPolicies("{\"idString\":\"4711\",\"idType\":\"pid\"},{\"idString\":\"4712\",\"idType\":\"pid\"}",
				"\"queryType\":\"eventBased\"");
		assertEquals(200, r.statusCode(), r.body());
		JSONArray patients = new JSONObject(r.body()).getJSONArray("patients");
		assertEquals(2, patients.length());
		// Each answer names its patient, so the order of the list does not matter: 4711 must be
		// consented, the other not.
		for (int i = 0; i < 2; i++) {
			JSONObject p = patients.getJSONObject(i);
			assertEquals("4711".equals(p.getString("idString")) ? "true" : "false", p.getString("isConsented"), r.body());
		}
		// without the API-key header
		assertEquals(401, send("POST", callUrl(token("queryPolicies", null, STUDY, "")), "{\"patients\":[],\"options\":{}}", null).statusCode());
		// detailed results need a policy based query
		assertEquals(500, queryPolicies("{\"idString\":\"4711\",\"idType\":\"pid\"}", "\"queryType\":\"eventBased\",\"resultType\":\"detailed\"").statusCode());
	}

	@Test
	void policyBasedQueryAnswersPerPolicy() throws Exception {
		// Starts with "]" to close the patients array and add a policies array, whose own "]"
		// comes from queryPolicies: {"patients":[{...}],"policies":[{...},{...}],"options":{...}}.
		String policies = "],\"policies\":[{\"policyId\":\"p_data\",\"policyVersionRange\":\"[1.0,2.0)\"},{\"policyId\":\"p_samples\"}";
		HttpResponse<String> r = queryPolicies("{\"idString\":\"4711\",\"idType\":\"pid\"}" + policies,
				"\"queryType\":\"policyBased\",\"resultType\":\"detailed\"");
		assertEquals(200, r.statusCode(), r.body());
		JSONObject patient = new JSONObject(r.body()).getJSONArray("patients").getJSONObject(0);
		assertEquals("4711", patient.getString("idString"));
		JSONArray result = patient.getJSONArray("policies");
		// Among the returned policies only p_data is consented for 4711.
		for (int i = 0; i < result.length(); i++) {
			assertEquals("p_data".equals(result.getJSONObject(i).getString("policyId")) ? "true" : "false",
					result.getJSONObject(i).getString("isConsented"), r.body());
		}
		// Without resultType the answer has one isConsented per patient, false for 4712.
		r = queryPolicies("{\"idString\":\"4712\",\"idType\":\"pid\"}" + policies, "\"queryType\":\"policyBased\"");
		assertEquals("false", new JSONObject(r.body()).getJSONArray("patients").getJSONObject(0).getString("isConsented"), r.body());
	}

	@Test
	void psnRequestGivesTheSamePseudonymForTheSameSourceAndNoneWithoutConsent() throws Exception {
		HttpResponse<String> first = requestPsn("study.psn", "4711", "");
		assertEquals(200, first.statusCode(), first.body());
		String psn = new JSONObject(first.body()).getJSONArray("items").getJSONObject(0).getString("target");
		// The pseudonym is "st-" followed by eight digits.
		assertTrue(psn.matches("st-\\d{8}"), first.body());
		// A second request for the same source gives the same pseudonym.
		assertEquals(psn, new JSONObject(requestPsn("study.psn", "4711", "").body()).getJSONArray("items").getJSONObject(0).getString("target"));

		// A declined patient does not fail the request: its item has an empty target and an error
		// code.
		JSONObject declined = new JSONObject(requestPsn("study.psn", "4712", "").body()).getJSONArray("items").getJSONObject(0);
		assertEquals("", declined.getString("target"));
		assertTrue(declined.has("errorCode"), declined.toString());
		// no event configuration for this pair of id types
		assertEquals(500, requestPsn("mpi", "4711", "").statusCode());
	}

	@Test
	void callbackOnlyPsnRequestPostsTheResultToTheCallback() throws Exception {
		// The callback goes in the token's data beside fields, with target id type study.cb.
		HttpResponse<String> r = requestPsn("study.cb", "4711", ",\"callback\":\"" + REST + "/test/callback/receive\"");
		assertEquals(200, r.statusCode(), r.body());
		String temp = new JSONObject(r.body()).getJSONArray("items").getJSONObject(0).getString("target");
		// UUID.fromString throws on text that is no UUID, and the round trip also rejects a UUID
		// not written in the canonical form.
		assertEquals(temp, UUID.fromString(temp).toString());
		// the callback target refuses the post
		assertEquals(503, requestPsn("study.cb", "4711", ",\"callback\":\"" + REST + "/sessions\"").statusCode());
	}

	@Test
	void patientEditAcceptsARequestPsnToken() throws Exception {
		// A requestPSN token with method get is used for the edit call.
		JSONObject t = token("requestPSN", "get", STUDY, "");
		String items = "{\"sourceIdType\":\"pid\",\"targetIdType\":\"study.psn\",\"items\":[{\"source\":\"4711\"}]}";
		// Sent without an API key; the token id in the path is what the call is accepted for.
		HttpResponse<String> r = send("POST", REST + "/patient/edit/" + t.getString("tokenId"), items, null);
		assertEquals(200, r.statusCode(), r.body());
		// An unknown token id gives 400.
		assertEquals(400, send("POST", REST + "/patient/edit/unknown", items, null).statusCode());
	}

	@Test
	void testResourceBuildsTheFormUriAndFillsSessions() throws Exception {
		String json = "{\"type\":\"addPatient\",\"data\":{\"fields\":{" + SITE + "},\"redirect\":\"http://127.0.0.1:8080/done\"}}";
		HttpResponse<String> r = send("POST", REST + "/test/formUri", json, "K1");
		assertEquals(200, r.statusCode(), r.body());
		// The form URI is BASE plus the create page and the token id as query parameter.
		assertTrue(r.body().startsWith(BASE + "/html/createPatient?tokenId="), r.body());
		assertEquals(403, send("POST", REST + "/test/formUri", json, "K9").statusCode());
		// The answer of fillSessions/2 is an empty JSON object.
		assertEquals("{ }", send("POST", REST + "/test/fillSessions/2", json, "K1").body());
		assertEquals(401, send("POST", REST + "/test/fillSessions/2", json, null).statusCode());
	}

	@Test
	void nvrSitesAndPseudonyms() throws Exception {
		HttpResponse<String> sites = send("GET", REST + "/nvr/getAllSites", null, "K1");
		assertEquals(200, sites.statusCode(), sites.body());
		assertTrue(sites.body().contains("{\"id\":\"SITE-A\",\"name\":\"Site A\",\"oid\":\"S_A\"}"), sites.body());
		assertEquals(403, send("GET", REST + "/nvr/getAllSites", null, "K9").statusCode());

		// a new site each run: its domain holds only this run's pseudonyms
		String site = "W" + System.nanoTime();
		String patId = "KH1";
		// One patient given as site, patient id and case id.
		String body = "{\"patients\":[{\"site\":\"" + site + "\",\"patId\":\"" + patId + "\",\"caseId\":\"F1\"}]}";
		HttpResponse<String> first = send("POST", REST + "/nvr/getPsnForID", body, "K1");
		assertEquals(200, first.statusCode(), first.body());
		String psn = new JSONObject(first.body()).getJSONArray("patients").getJSONObject(0).getString("psn");
		// The REST pseudonym starts with "bc-".
		assertTrue(psn.startsWith("bc-"), psn);
		// The whole second answer equals the first, so the pseudonym stays the same.
		assertEquals(first.body(), send("POST", REST + "/nvr/getPsnForID", body, "K1").body());

		// the site pseudonym gets its pseudonym in nvr.fp, which getPsnsForSite lists
		String sitePsn = soapPsn("getPseudonymFor", "<arg0>" + patId + "_F1</arg0><arg1>nvr." + site + "</arg1>");
		// The site pseudonym starts with the site name and a dash.
		assertTrue(sitePsn.startsWith(site + "-"), sitePsn);
		String fp = soapPsn("getOrCreatePseudonymFor", "<arg0>" + sitePsn + "</arg0><arg1>nvr.fp</arg1>");
		HttpResponse<String> list = send("GET", REST + "/nvr/getPsnsForSite/" + site, null, "K1");
		assertEquals(200, list.statusCode(), list.body());
		assertTrue(list.body().contains("\"" + fp + "\""), list.body());
		// An unknown site gives any status other than 200.
		assertNotEquals(200, send("GET", REST + "/nvr/getPsnsForSite/NOSITE", null, "K1").statusCode());
	}

	@Test
	void aliasServiceAnswersOverSoap() throws Exception {
		// Key K1 in context ApiKey2System resolves to TestSystem, the source project the session
		// audit row carries.
		assertEquals("TestSystem", soap("AliasService", "http://impl.alias.commons.dalsavik.org/", "getValue",
				"<arg0>K1</arg0><arg1>ApiKey2System</arg1>"));
	}
}
