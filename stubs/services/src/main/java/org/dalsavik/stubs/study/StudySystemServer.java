// Stand-in for the clinical-trial study system behind the nvr routes and the oc.* keys (outside
// product, see README "Stand-ins"): login form, study page, and the SOAP-style subject, event and
// site services. Users, the study and its sites come from a config file; subjects live in memory.
package org.dalsavik.stubs.study;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Arguments: [port (default 18080)] [config file (default study.properties)]. Config keys:
 * {@code study.identifier}, {@code study.oid}, {@code study.name}; {@code site.<identifier>=<oid>|<name>};
 * {@code user.<name>=<password>|<site identifier, empty for a study-level user>}.
 * <ul>
 * <li>POST /oc/login (form j_username, j_password): 302 with cookie JSESSIONID to /oc/MainMenu, or
 * to /oc/login?error=true</li>
 * <li>GET /oc/MainMenu (and any other /oc/ page): the study page with element StudyInfo
 * "(site or study identifier)" for a known JSESSIONID cookie, else the login page (loginBox)</li>
 * <li>POST /ws/studySubject (isStudySubject, createPatient), /ws/event (registerEvent), /ws/study
 * (getSitesList): SOAP with a WS-Security username and password of a configured user; the body's
 * operation element is named by its attribute "name" or by its own name, its fields are read by
 * local name. The answer holds result Success or Fail (with error).</li>
 * </ul>
 */
public class StudySystemServer {

	private static final Logger logger = LoggerFactory.getLogger(StudySystemServer.class);
	private static final Map<String, List<String>> OPERATIONS = Map.of("/ws/studySubject", List.of("isStudySubject", "createPatient"),
			"/ws/event", List.of("registerEvent"), "/ws/study", List.of("getSitesList"));

	private final Properties config;
	private final String studyId;
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, Map<String, String>> subjects = new LinkedHashMap<>();

	public StudySystemServer(Properties config) {
		this.config = config;
		this.studyId = config.getProperty("study.identifier");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "study.properties")) {
			config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		StudySystemServer study = new StudySystemServer(config);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oc/", study::page);
		server.createContext("/ws/", study::service);
		server.start();
		logger.info("study system stand-in for study {} on http://127.0.0.1:{}/", study.studyId, port);
	}

	private synchronized void page(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		if ("POST".equals(ex.getRequestMethod()) && path.equals("/oc/login")) {
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String user = form.get("j_username");
			String[] account = user == null ? null : split(config.getProperty("user." + user));
			if (account != null && account[0].equals(form.get("j_password"))) {
				String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				sessions.put(id, user);
				logger.info("user {} logged in", user);
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/oc");
				ex.getResponseHeaders().add("Location", host + "/oc/MainMenu;jsessionid=" + id);
			} else {
				ex.getResponseHeaders().add("Location", host + "/oc/login?error=true");
			}
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		}
		String user = sessions.get(sessionId(ex));
		StringBuilder html = new StringBuilder("<html><head><title>Study ").append(esc(config.getProperty("study.name"))).append("</title></head><body>");
		if (user == null) {
			html.append("<div id=\"loginBox\"><form method=\"post\" action=\"/oc/login\">User <input name=\"j_username\"/> Password <input type=\"password\" name=\"j_password\"/>")
					.append("<input type=\"submit\" name=\"submit\" value=\"Login\"/></form></div>");
		} else {
			String site = split(config.getProperty("user." + user))[1];
			html.append("<div id=\"StudyInfo\">").append(esc(config.getProperty("study.name"))).append(" (").append(esc(site.isEmpty() ? studyId : site))
					.append(")</div><p>User ").append(esc(user)).append("</p>");
			String label = query(ex).get("label");
			if (label != null) {
				Map<String, String> s = subjects.get(label);
				html.append("<div id=\"Subject\">").append(s == null ? "no subject " + esc(label) : esc(s.toString())).append("</div>");
			}
		}
		send(ex, 200, "text/html", html.append("</body></html>").toString());
	}

	private synchronized void service(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Element op;
		Map<String, String> in = new HashMap<>();
		try {
			Document doc = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
			String[] account = split(config.getProperty("user." + text(doc.getDocumentElement(), "Username")));
			if (account == null || !account[0].equals(text(doc.getDocumentElement(), "Password"))) {
				send(ex, 500, "text/xml", envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>authentication failed</faultstring></soapenv:Fault>"));
				return;
			}
			NodeList body = doc.getElementsByTagNameNS("*", "Body").item(0).getChildNodes();
			op = null;
			for (int i = 0; i < body.getLength() && op == null; i++) {
				op = body.item(i) instanceof Element ? (Element) body.item(i) : null;
			}
			NodeList fields = op.getElementsByTagName("*");
			for (int i = 0; i < fields.getLength(); i++) {
				in.put(fields.item(i).getLocalName(), fields.item(i).getTextContent().trim());
			}
		} catch (Exception e) {
			send(ex, 500, "text/xml", envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
					+ "</faultstring></soapenv:Fault>"));
			return;
		}
		String name = op.hasAttribute("name") ? op.getAttribute("name") : op.getLocalName();
		String answer;
		if (!OPERATIONS.getOrDefault(path, List.of()).contains(name)) {
			answer = fail("operation " + name + " is not served at " + path);
		} else if (!"getSitesList".equals(name) && in.get("studyId") != null && !in.get("studyId").equals(studyId)) {
			answer = fail("unknown study " + in.get("studyId"));
		} else {
			answer = operation(name, in);
		}
		logger.info("{} {} -> {}", name, in.get("label"), answer.startsWith("<result>Success") ? "Success" : answer);
		send(ex, 200, "text/xml", envelope("<response>" + answer + "</response>"));
	}

	private String operation(String name, Map<String, String> in) {
		String label = in.get("label");
		Map<String, String> subject = label == null ? null : subjects.get(label);
		String site = in.getOrDefault("siteId", "");
		switch (name) {
		case "isStudySubject":
			return subject != null && (site.isEmpty() || site.equals(subject.get("siteId"))) ? "<result>Success</result>" : "<result>Fail</result>";
		case "createPatient":
			if (label == null || label.isEmpty()) {
				return fail("label missing");
			} else if (subject != null) {
				return fail("subject " + label + " exists already");
			} else if (!site.isEmpty() && config.getProperty("site." + site) == null) {
				return fail("unknown site " + site);
			}
			subject = new LinkedHashMap<>();
			for (String key : new String[] { "label", "siteId", "gender", "birthdate", "enrDate" }) {
				subject.put(key, in.get(key));
			}
			subjects.put(label, subject);
			return "<result>Success</result>";
		case "registerEvent":
			if (subject == null) {
				return fail("no subject " + label);
			}
			subject.merge("events", in.get("eventId") + "@" + in.get("startDate") + " " + in.get("startTime"), (a, b) -> a + ", " + b);
			return "<result>Success</result>";
		default:
			StringBuilder sites = new StringBuilder();
			for (String key : new TreeSet<>(config.stringPropertyNames())) {
				if (key.startsWith("site.")) {
					String[] s = split(config.getProperty(key));
					sites.append("<site><identifier>").append(esc(key.substring(5))).append("</identifier><oid>").append(esc(s[0])).append("</oid><name>")
							.append(esc(s[1])).append("</name></site>");
				}
			}
			return "<result>Success</result><studies><study><identifier>" + esc(studyId) + "</identifier><oid>" + esc(config.getProperty("study.oid"))
					+ "</oid><name>" + esc(config.getProperty("study.name")) + "</name>" + sites + "</study></studies>";
		}
	}

	private static String fail(String error) {
		return "<result>Fail</result><error>" + esc(error) + "</error>";
	}

	private static String envelope(String body) {
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	/** "a|b" -> {a, b}; a missing second part is empty */
	private static String[] split(String value) {
		return value == null ? null : (value + "|").split("\\|", -1);
	}

	private static String text(Element root, String localName) {
		Node n = root.getElementsByTagNameNS("*", localName).item(0);
		return n == null ? null : n.getTextContent().trim();
	}

	/** the first JSESSIONID value of the Cookie headers, each value cut at ';' */
	private static String sessionId(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String part : header.split("[;,]")) {
				if (part.trim().startsWith("JSESSIONID=")) {
					return part.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return null;
	}

	private static Map<String, String> query(HttpExchange ex) {
		String q = ex.getRequestURI().getRawQuery();
		return q == null ? new HashMap<>() : form(q);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> result = new HashMap<>();
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String type, String content) throws IOException {
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
