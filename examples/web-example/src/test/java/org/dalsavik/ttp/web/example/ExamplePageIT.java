/*
 * Drives index.xhtml of a deployed web-example.war over HTTP. Each instance acts as one browser:
 * an HTTP/1.1 client with its own CookieManager, so the session and userSettings cookies persist
 * between calls of one test. Tests either GET the page and check the rendered text, or build JSF
 * posts. form() extracts the view state, ajax() adds the partial-request fields, post()
 * URL-encodes them, and multipart() builds bodies for the upload and the non-ajax download.
 */
package org.dalsavik.ttp.web.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The helpers of 020_web/021_web through index.xhtml of web-example.war, deployed on the WildFly 39
 * of scripts/wildfly39-setup.sh (-Dwildfly39.url). Each test is one browser with its own cookies;
 * the ajax requests carry the parameters the PrimeFaces scripts send.
 */
class ExamplePageIT {

	/**
	 * Base URL from -Dwildfly39.url, defaulting to port 8280 on localhost.
	 */
	private static final String PAGE = System.getProperty("wildfly39.url", "http://127.0.0.1:8280") + "/web-example/index.xhtml";
	/**
	 * Ends in == padding, which the signature check strips.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

	private final CookieManager cookies = new CookieManager();
	private final HttpClient browser = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).cookieHandler(cookies).build();

	@Test
	void dateConvertersFormatAValidDateAndRejectAnInvalidOne() throws Exception {
		// text() removes the tags, so values spread over elements read as one line. 2024-02-29 is
		// a leap day and so valid.
		assertTrue(text(get(PAGE + "?date=2024-02-29").body())
				.contains("date: 2024-02-29 | datetime: 2024-02-29 00:00:00 | time: 00:00:00"));
		// A fresh browser without cookies, so this request starts a session of its own.
		final String invalid = new ExamplePageIT().get(PAGE + "?date=2023-02-30").body();
		assertTrue(invalid.contains("Date: invalid date."), invalid);
	}

	@Test
	void webUtilFunctionsAndDemoDisclaimer() throws Exception {
		final String page = get(PAGE).body();
		assertTrue(page.contains("groupLong(-1234567): -1,234,567"));
		assertTrue(page.contains("sanitizeHtml: Hello &amp; bye"));
		// 93500 ms is 93.5 s, or 1 min 33.5 s, shown as 1:33 min.
		assertTrue(page.contains("showTimeInAutoFormat(93500): 1:33 min"));
		// The binary double for 2.675 lies just below it; expecting 2.68 means the helper must
		// round the decimal value.
		assertTrue(page.contains("round(2.675, 2): 2.68"));
		// the setup script starts the server with -Dttp.demo.disclaimer.enabled=true
		assertTrue(page.contains("<div id=\"disclaimer\">"));
	}

	@Test
	void parametersOfTheFirstRequestAreRestoredAfterSessionCreation() throws Exception {
		get(PAGE + "?date=2024-02-29");
		final HttpResponse<String> next = get(PAGE);
		// The next request in that session is answered by a redirect back to the first request's
		// URL. HttpClient follows no redirects by default, so the 302 is seen as is.
		assertEquals(302, next.statusCode());
		assertEquals(PAGE + "?date=2024-02-29", next.headers().firstValue("Location").orElse(""));
		// The restore happens once; the following request is served normally.
		assertEquals(200, get(PAGE).statusCode());
	}

	@Test
	void toggledColumnsAreKeptInTheCookieForANewSession() throws Exception {
		final String page = get(PAGE).body();
		// The three default columns come from the controller's init.
		assertTrue(page.contains("Visible columns: {keys=[0, 1, 2]}"));
		// Fields of a PrimeFaces column-toggle event hiding column index 2.
		final Map<String, String> toggle = ajax("f", "f:toggler", page);
		toggle.put("jakarta.faces.behavior.event", "toggle");
		toggle.put("jakarta.faces.partial.event", "toggle");
		toggle.put("f:toggler_visibility", "HIDDEN");
		toggle.put("f:toggler_index", "2");
		// Since render is @all, the response contains the whole view, including the
		// visible-columns line.
		assertTrue(post(toggle).body().contains("Visible columns: {keys=[0, 1]}"));

		// A new browser that gets only the userSettings cookie, so it has a new session and the
		// column set must come from the cookie.
		final ExamplePageIT newSession = new ExamplePageIT();
		final HttpCookie userSettings = cookies.getCookieStore().getCookies().stream()
				.filter(c -> c.getName().equals("userSettings")).findFirst().orElseThrow();
		newSession.cookies.getCookieStore().add(URI.create(PAGE), userSettings);
		assertTrue(newSession.get(PAGE).body().contains("Visible columns: {keys=[0, 1]}"));
	}

	@Test
	void csvIsUploadedParsedAndDownloaded() throws Exception {
		final Map<String, String> upload = ajax("u", "u:upload", get(PAGE).body());
		upload.put("u:upload_totalFilesCount", "1");
		// The first line sep=, sets the separator and is not counted as a row: header plus Anna
		// make 2 rows.
		final String parsed = postMultipart(upload, "u:upload", "people.csv",
				"sep=,\r\nname,age\r\nAnna,34\r\n".getBytes(StandardCharsets.UTF_8)).body();
		assertTrue(parsed.contains("2 rows in 2 columns"), parsed);
		assertTrue(parsed.contains("<div class=\"row\">[Anna, 34]</div>"), parsed);

		// Download is a plain submit: the form fields plus the button u:download with an empty
		// value, sent as multipart with no file part.
		final Map<String, String> download = form("u", get(PAGE).body());
		download.put("u:download", "");
		final HttpResponse<byte[]> file = browser.send(multipart(download, null, null, null), HttpResponse.BodyHandlers.ofByteArray());
		// Spaces in the file name arrive percent-encoded.
		assertTrue(file.headers().firstValue("Content-Disposition").orElse("").contains("people%20export%20example.csv"));
		// The export is UTF-16LE with separator ; and a generated header, so the uploaded header
		// becomes a data row. Decoding keeps any BOM as a character, so the equality also requires
		// the body to have no BOM.
		assertEquals("sep=;\r\nColumn 1;Column 2\r\nname;age\r\nAnna;34\r\n", new String(file.body(), StandardCharsets.UTF_16LE));
	}

	@Test
	void signatureIsShownAsImage() throws Exception {
		final Map<String, String> sign = ajax("f", "f:sign", get(PAGE).body());
		// Executes the button and the signature component together, so the submitted signature
		// value is processed.
		sign.put("jakarta.faces.partial.execute", "f:sign f:sig");
		sign.put("f:sig_value", "[[[10,10],[20,20]]]");
		sign.put("f:sig_base64", "data:image/png;base64," + PNG);
		final String signed = post(sign).body();
		// PrimeFaces writes the image data without base64 padding
		assertTrue(signed.contains("src=\"data:image/png;base64," + PNG.replace("=", "") + "\""), signed);
	}

	/**
	 * Uses the shared client, so cookies are sent and stored; redirects are returned, not
	 * followed.
	 */
	private HttpResponse<String> get(String url) throws Exception {
		return browser.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Fields are URL-encoded in map order and always posted to PAGE.
	 */
	private HttpResponse<String> post(Map<String, String> fields) throws Exception {
		final String body = fields.entrySet().stream()
				.map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
		return browser.send(HttpRequest.newBuilder(URI.create(PAGE)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	private HttpResponse<String> postMultipart(Map<String, String> fields, String fileField, String fileName, byte[] content) throws Exception {
		return browser.send(multipart(fields, fileField, fileName, content), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpRequest multipart(Map<String, String> fields, String fileField, String fileName, byte[] content) {
		// The boundary takes nanoTime, so it will not match anything in the small bodies sent
		// here.
		final String boundary = "----example" + System.nanoTime();
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each field becomes one part; names and values are written raw, with no escaping of
		// quotes or line breaks.
		fields.forEach((k, v) -> body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + k + "\"\r\n\r\n" + v + "\r\n")
				.getBytes(StandardCharsets.UTF_8)));
		// A null fileField gives a body of form fields only, as the download needs.
		if (fileField != null) {
			body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: text/csv\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.writeBytes(content);
			body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The closing boundary, which ends with two dashes.
		body.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return HttpRequest.newBuilder(URI.create(PAGE)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
	}

	/**
	 * The fields a plain submit of the form sends: its id and the view state of the page.
	 */
	private static Map<String, String> form(String formId, String page) {
		// Expects the name attribute before value inside the same tag; otherwise find fails and
		// the page is shown as the failure message.
		final Matcher viewState = Pattern.compile("name=\"jakarta.faces.ViewState\"[^>]*value=\"([^\"]+)\"").matcher(page);
		assertTrue(viewState.find(), page);
		final Map<String, String> fields = new LinkedHashMap<>();
		// JSF recognises which form was submitted by a parameter named after the form's client id.
		fields.put(formId, formId);
		fields.put("jakarta.faces.ViewState", viewState.group(1));
		return fields;
	}

	private static Map<String, String> ajax(String formId, String source, String page) {
		final Map<String, String> fields = form(formId, page);
		fields.put("jakarta.faces.partial.ajax", "true");
		fields.put("jakarta.faces.source", source);
		fields.put("jakarta.faces.partial.execute", source);
		// @all re-renders the whole view, so the assertions can find text outside the source
		// component.
		fields.put("jakarta.faces.partial.render", "@all");
		return fields;
	}

	private static String text(String html) {
		// Strips every tag and collapses runs of whitespace into single spaces.
		return html.replaceAll("<[^>]+>", "").replaceAll("\\s+", " ");
	}
}
