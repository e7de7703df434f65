/*
 * Drives the JSF pages over HTTP as a browser would and asserts on the HTML that comes back. Each
 * test makes its own Browser, whose cookie jar carries the session and whose last full page
 * supplies the hidden inputs, view state and action for the next post. A page must therefore be
 * fetched before each post, and a post that fails or is a partial ajax request leaves that page in
 * place for the next one. find takes the first regex group and fails the test when nothing
 * matches, so it both parses and asserts. Hospital ids carry System.nanoTime so repeated runs on
 * the same database do not meet rows from earlier runs.
 */
package org.dalsavik.nvr.dispatcher.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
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

import org.junit.jupiter.api.Test;

/**
 * The JSF pages of the WAR as a browser uses them: form posts with the view state and a cookie jar.
 * Needs scripts/wildfly26-setup.sh (-Ddispatcher.url) with the study-system stand-in (-Dstudy.url)
 * and its users of stubs/services/study.properties.
 */
class WebPagesIT {

	/**
	 * Both base URLs come from system properties so the tests can point at another server; the
	 * defaults are the local loopback.
	 */
	private static final String BASE = System.getProperty("dispatcher.url", "http://127.0.0.1:8080/nvr");
	/**
	 * Compared as text with redirect Location headers, so it must equal the study URL the server
	 * answers with exactly, with no trailing slash.
	 */
	private static final String STUDY = System.getProperty("study.url", "http://127.0.0.1:18080");
	/**
	 * Serves both as the page holding the login form and as the create form itself, which is why
	 * logIn and create both fetch it.
	 */
	private static final String CREATE = BASE + "/html/createPatient.xhtml";

	/** one browser: cookies, and the last page whose view state the next post sends */
	private static class Browser {
		/**
		 * The CookieManager keeps the session cookie between requests; without it every post would
		 * start a new session and lose both the login and the view state.
		 */
		final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		/**
		 * Null until the first get, so post before any get throws a NullPointerException.
		 */
		HttpResponse<String> last;

		/**
		 * The default HttpClient does not follow redirects, so a 302 here fails the status
		 * assertion, which shows the body.
		 */
		String get(String url) throws Exception {
			last = http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, last.statusCode(), last.body());
			return last.body();
		}

		/** submits form {@code form} of the last page with the button (or ajax source) and fields */
		HttpResponse<String> post(String form, String button, String... fields) throws Exception {
			// Insertion order is kept, so the body lists the button first, then hidden inputs,
			// fields and view state; a later put with the same key replaces the value but keeps
			// the first position.
			Map<String, String> data = new LinkedHashMap<>();
			// JSF treats a command as fired when its client id appears among the parameters; the
			// value sent is only the button's short id.
			data.put(form + ":" + button, button);
			// the form's own hidden inputs (its name among them), as a browser sends them to the form's action
			String html = find(last.body(), "(<form id=\"" + form + "\".*?</form>)");
			// The regex needs the attributes in the order type, name, value; hidden inputs
			// rendered in another order are not sent.
			Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(html);
			while (hidden.find()) {
				data.put(hidden.group(1), hidden.group(2));
			}
			// Fields come as name, value pairs, so an odd count throws
			// ArrayIndexOutOfBoundsException. Names with a colon or starting with "javax" go as
			// given, others get the form prefix: "khID" in form "patient" becomes "patient:khID",
			// while "javax.faces.partial.ajax" stays.
			for (int i = 0; i < fields.length; i += 2) {
				data.put(fields[i].contains(":") || fields[i].startsWith("javax") ? fields[i] : form + ":" + fields[i], fields[i + 1]);
			}
			// Read from the whole page rather than the form, and put last so it replaces any copy
			// taken from the form's hidden inputs.
			data.put("javax.faces.ViewState", find(last.body(), "name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\""));
			StringBuilder body = new StringBuilder();
			// Keys and values are URL-encoded as UTF-8 and joined with "&"; for example "Müller"
			// goes out as "M%C3%BCller".
			data.forEach((k, v) -> body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(k, StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
			// The form's action is resolved against the URI of the last page, so a relative action
			// works.
			HttpResponse<String> r = http.send(HttpRequest.newBuilder(last.uri().resolve(find(html, "action=\"([^\"]*)\""))).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
			// Only a full page with status 200 becomes the new last; an ajax partial answer has no
			// form, and error pages would hide the form and view state the next post needs.
			if (r.statusCode() == 200 && !data.containsKey("javax.faces.partial.ajax")) {
				last = r;
			}
			return r;
		}

		/**
		 * The create page holds the login form, so it is fetched first; the result is the page
		 * after login, which shows the create form again or, on a failed login, the login form.
		 */
		String logIn(String user, String password) throws Exception {
			get(CREATE);
			return post("login", "logIn", "username", user, "password", password).body();
		}
	}

	/**
	 * DOTALL lets "." cross line breaks in the HTML; only the first match counts, and a miss fails
	 * the test with the regex and the whole text as message.
	 */
	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
		assertTrue(m.find(), regex + " in " + text);
		return m.group(1);
	}

	/**
	 * Limits message assertions to the page's messages list, so the same text elsewhere on the
	 * page would not satisfy them.
	 */
	private static String messages(String html) {
		return find(html, "<ul id=\"messages\">(.*?)</ul>");
	}

	/** logs in as the site user and creates the patient; returns the page with its pseudonym */
	private static String create(Browser b, String khId, String birthdate) throws Exception {
		b.logIn("nurse", "nurse1");
		// Fetching the form again after login makes last a fresh create page with its own view
		// state.
		b.get(CREATE);
		// All fields go in one post with the finish button; the birth date is written as
		// day.month.year.
		return b.post("patient", "finish", "khID", khId, "fallnr", "F1", "site", "SITE-A", "gender", "F", "birthdate", birthdate).body();
	}

	@Test
	void logInShowsTheCreateFormAndItsSitesOnlyForAStudySystemUser() throws Exception {
		Browser b = new Browser();
		// A wrong password brings back the login form and no patient form; that page becomes last,
		// so the next post uses its login form.
		String page = b.logIn("nurse", "wrong");
		assertTrue(page.contains("login:username"), page);
		assertFalse(page.contains("patient:khID"), page);

		page = b.post("login", "logIn", "username", "nurse", "password", "nurse1").body();
		assertTrue(page.contains("patient:khID"), page);
		// the site list fills by the poll, once the browser sends the new session cookie
		String poll = b.post("patient", "sitesPoll", "javax.faces.partial.ajax", "true", "javax.faces.source", "patient:sitesPoll",
				"javax.faces.partial.execute", "patient:sitesPoll", "javax.faces.partial.render", "patient:site").body();
		// The option carries the site id as value and the site name as text.
		assertTrue(poll.contains("<option value=\"SITE-A\">Site A</option>"), poll);
		// the site user sees only its own site
		assertFalse(poll.contains("SITE-B"), poll);
		// A later plain get still shows the form, so the login stays held in the session.
		assertTrue(b.get(CREATE).contains("patient:khID"));
	}

	@Test
	void createdPatientGetsItsPseudonymAndSubjectInTheStudySystemOnce() throws Exception {
		Browser b = new Browser();
		// nanoTime makes the hospital id unique, so the first create always meets a new patient.
		String khId = "KH" + System.nanoTime();
		String page = create(b, khId, "03.04.1985");
		String psn = find(page, "<strong id=\"psn\">([^<]+)</strong>");
		assertTrue(psn.startsWith("oc-"), psn);
		assertTrue(page.contains("(new patient)"), page);

		// Posting the same data again must give the same pseudonym, now marked as existing.
		page = b.post("patient", "finish", "khID", khId, "fallnr", "F1", "site", "SITE-A", "gender", "F", "birthdate", "03.04.1985").body();
		assertEquals(psn, find(page, "<strong id=\"psn\">([^<]+)</strong>"));
		assertTrue(page.contains("(the patient existed already)"), page);
		// a Create that fails its checks shows no pseudonym beside the error
		String failed = b.post("patient", "finish", "khID", khId, "fallnr", "F1", "site", "SITE-A", "gender", "F", "birthdate", "01.01.2999").body();
		assertFalse(failed.contains("id=\"psn\""), failed);

		// redirect opens the subject in the study system, which holds it with one event
		HttpResponse<String> r = b.post("patient", "redirect");
		// The client does not follow the 302, so the Location header is read straight from the
		// answer.
		assertEquals(302, r.statusCode());
		String location = r.headers().firstValue("Location").orElseThrow();
		assertEquals(STUDY + "/oc/ViewSubject?label=" + psn, location);
		String subject = find(b.get(location), "<div id=\"Subject\">(.*?)</div>");
		// The gender arrives in lower case and the date in ISO form: 03.04.1985 becomes
		// 1985-04-03.
		assertTrue(subject.contains("siteId=SITE-A, gender=f, birthdate=1985-04-03"), subject);
		// The text must end with the baseline event, a date, a time of hours and minutes, and the
		// closing brace right after.
		assertTrue(subject.matches(".*events=SE_BASELINE@[-0-9]+ \\d\\d:\\d\\d\\}"), subject);
	}

	@Test
	void createFormShowsTheMessagesOfEmptyAndWrongFields() throws Exception {
		Browser b = new Browser();
		// An empty hospital id and 31.02.1985, a day February does not have, are checked in the
		// same post, and both messages show.
		String page = create(b, "", "31.02.1985");
		assertTrue(messages(page).contains("Hospital id: Validation Error: Value is required."), page);
		assertTrue(messages(page).contains("Birth date: not a valid date."), page);
		assertFalse(page.contains("id=\"psn\""), page);

		// The failed post left its form as last, so further dates can be tried without a new get.
		page = b.post("patient", "finish", "khID", "KH1", "fallnr", "F1", "site", "SITE-A", "gender", "F", "birthdate", "01.01.2999").body();
		assertTrue(messages(page).contains("Birth date: the date must not lie in the future."), page);
		// 31.12.1899 is the last day before the lower bound of year 1900.
		page = b.post("patient", "finish", "khID", "KH1", "fallnr", "F1", "site", "SITE-A", "gender", "F", "birthdate", "31.12.1899").body();
		assertTrue(messages(page).contains("Birth date: the year must not be before 1900."), page);
	}

	@Test
	void searchFindsThePseudonymOrLinksToTheCreatePage() throws Exception {
		Browser b = new Browser();
		// non-ASCII text of the first post of a session arrives as UTF-8
		String khId = "Müller" + System.nanoTime();
		String psn = find(create(b, khId, "03.04.1985"), "<strong id=\"psn\">([^<]+)</strong>");

		// A second Browser has its own cookie jar, so the search runs with no login at all.
		Browser other = new Browser();
		other.get(BASE + "/html/searchPatient.xhtml");
		String page = other.post("search", "finish", "khID", khId, "fallnr", "F1", "site", "SITE-A").body();
		assertEquals(psn, find(page, "<strong id=\"psn\">([^<]+)</strong>"));

		// The same hospital id with case number F2 finds no pseudonym; the message instead offers
		// a link to the create page with the values filled in.
		page = other.post("search", "finish", "khID", khId, "fallnr", "F2", "site", "SITE-A").body();
		// The hospital id is URL-encoded as UTF-8 in the link, so the non-ASCII letter must arrive
		// and leave encoded the same way.
		String link = "/nvr/html/createPatient.xhtml?i=0&khId=" + URLEncoder.encode(khId, StandardCharsets.UTF_8) + "&fallnr=F2&site=SITE-A";
		assertTrue(messages(page).contains("<a href='" + link + "'>"), page);
		assertFalse(page.contains("id=\"psn\""), page);

		// the link asks for the login first, then shows its values in the form
		other.get(BASE.replace("/nvr", "") + link);
		page = other.post("login", "logIn", "username", "nurse", "password", "nurse1").body();
		// After login the form shows the values taken from the link's query.
		assertTrue(page.contains("name=\"patient:khID\" value=\"" + khId + "\""), page);
		assertTrue(page.contains("name=\"patient:fallnr\" value=\"F2\""), page);
	}

	@Test
	void resolveGivesHospitalIdAndCaseNumberOfAPseudonym() throws Exception {
		Browser b = new Browser();
		String khId = "KH" + System.nanoTime();
		String psn = find(create(b, khId, "03.04.1985"), "<strong id=\"psn\">([^<]+)</strong>");

		Browser other = new Browser();
		other.get(BASE + "/html/resolvePatient.xhtml");
		// Resolving also works for a browser that never logged in.
		String page = other.post("resolve", "finish", "psn", psn, "site", "SITE-A").body();
		assertEquals(khId, find(page, "<strong id=\"khID\">([^<]+)</strong>"));
		assertEquals("F1", find(page, "<strong id=\"fallnr\">([^<]+)</strong>"));

		// A pseudonym that no patient has must give the message and no hospital id.
		page = other.post("resolve", "finish", "psn", "oc-00000000", "site", "SITE-A").body();
		assertTrue(page.contains("No hospital id was found for this pseudonym."), page);
		assertFalse(page.contains("id=\"khID\""), page);
	}

	@Test
	void cancelLeavesTheEmptyFormForTheStudySystem() throws Exception {
		Browser b = new Browser();
		// A different user than the nurse of the other tests logs in here.
		b.logIn("wsuser", "wspw");
		b.get(CREATE);
		// the hospital id field is required, the cancel button skips the checks
		HttpResponse<String> r = b.post("patient", "cancel");
		assertEquals(302, r.statusCode());
		// The cancel leads to the study system's main menu.
		assertEquals(STUDY + "/oc/MainMenu", r.headers().firstValue("Location").orElseThrow());
	}

	@Test
	void configPageListsTheStoredRowsAndShowsTheSelectedValue() throws Exception {
		Browser b = new Browser();
		// The config page is fetched with no login.
		String page = b.get(BASE + "/config.xhtml");
		for (String key : new String[] {"dispatcher.config.current", "dispatcher.config.1", "nvr.properties"}) {
			assertTrue(page.contains("<td role=\"gridcell\">" + key + "</td>"), page);
		}
		// The regex ties the row key in data-rk to the row whose name cell reads nvr.properties,
		// after a numeric first cell; that key then selects the row.
		String row = find(page, "data-rk=\"(\\d+)\"[^>]*><td role=\"gridcell\">\\d+</td><td role=\"gridcell\">nvr.properties<");
		// An ajax rowSelect with the row key in both selection parameters, rendering only
		// config:entry; its partial answer does not replace last.
		String entry = b.post("config", "entries", "javax.faces.partial.ajax", "true", "javax.faces.source", "config:entries",
				"javax.faces.partial.execute", "config:entries", "javax.faces.partial.render", "config:entry",
				"javax.faces.behavior.event", "rowSelect", "config:entries_instantSelection", row, "config:entries_selection", row).body();
		// The selected row shows its stored text, here the properties of that entry.
		assertTrue(entry.contains("oc.url.logIn=//127.0.0.1:18080/oc/login"), entry);
	}
}
