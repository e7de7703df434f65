/*
 * Runs the nvr routes end to end. An in-process study server is started on a free port, and a
 * proxied config manager serves the nvr properties, whose oc.* URLs point at that server. The
 * pseudonym connector, dispatcher, Camel manager and nvr workflow are wired by reflection before
 * init. Tests then send bodies to vm: endpoints through invokeWorkflow and read the replies. The
 * manager and the server are static and shared, so data written by one test, such as enrolled
 * subjects, stays for the others.
 */
package org.dalsavik.nvr.dispatcher.wfm.camel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.nvr.service.PropertiesDbResolveService;
import org.dalsavik.stubs.study.StudySystemServer;
import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.config.wfm.WorkflowManagerConfig;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.DomainValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.TargetValue;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.IServiceManager;
import org.dalsavik.ttp.dispatcher.psn.PsnEjbConnector;
import org.dalsavik.ttp.dispatcher.wfm.camel.CamelWorkflowManager;
import org.dalsavik.ttp.dispatcher.wfm.camel.DispatcherWorkflow;
import org.dalsavik.ttp.nvr.dispatcher.common.model.OpenClinicaLoginModel;
import org.dalsavik.ttp.nvr.dispatcher.common.model.SiteModel;
import org.evrinor.dalsavik.ganimed.ttp.psn.DomainManagerBean;
import org.evrinor.dalsavik.ganimed.ttp.psn.PSNManagerBean;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The nvr routes as WorkflowManager adds them to the dispatcher's context, against the study-system
 * stand-in (in-process, free port, stubs/services/study.properties) and the pseudonym stand-in. The
 * EJB fields are set by hand; config row nvr.properties points the oc.* URLs at the stand-in.
 */
class WorkflowTest {

	private static final WorkflowManager manager = new WorkflowManager();
	private static int port;

	/**
	 * Sets a private field by name on the bean's own class only; getDeclaredField does not search
	 * superclasses, so an inherited field fails with NoSuchFieldException.
	 */
	private static void set(Object bean, String field, Object value) throws Exception {
		Field f = bean.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(bean, value);
	}

	/**
	 * Dynamic proxy for one interface; every call goes to h, which here picks the answer by method
	 * name and first argument.
	 */
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(WorkflowTest.class.getClassLoader(), new Class<?>[] { type }, h));
	}

	@BeforeAll
	static void start() throws Exception {
		// Binding port 0 lets the OS choose a free port; the socket is closed at once so the
		// server can bind that number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		StudySystemServer.main(new String[] { String.valueOf(port), "../stubs/services/study.properties" });
		String oc = "//127.0.0.1:" + port;
		// Site domains are the prefix nvr. plus the site id, and the oc domain is nvr.oc; these
		// match the two domains created below.
		String nvr = "nvr.psn.domain.site.prefix=nvr.\nnvr.psn.domain.oc=nvr.oc\noc.study.default.id=S_DEF\noc.event.default.id=SE_BASELINE\n"
				+ "oc.username=wsuser\noc.password=wspw\noc.usernameToken=UsernameToken-1\noc.url.logIn=" + oc + "/oc/login\noc.url.logOut=" + oc
				+ "/oc/logout\noc.url.checkLoggedIn=" + oc + "/oc/MainMenu?httpClient.cookieSpec=ignoreCookies\noc.url.studySubjectService=" + oc
				+ "/ws/studySubject\noc.url.registerEvent=" + oc + "/ws/event\noc.url.getSites=" + oc + "/ws/study\n";
		DispatcherConfig dc = new DispatcherConfig();
		dc.setWfmConfig(new WorkflowManagerConfig());
		// Answers getDispatcherConfig with dc and get("nvr.properties") with the text above; any
		// other call yields null.
		IConfigManager config = proxy(IConfigManager.class, (p, m, a) -> m.getName().equals("getDispatcherConfig") ? dc
				: m.getName().equals("get") && "nvr.properties".equals(a[0]) ? nvr : null);

		// Lookups whose name contains PSNManagerBean get a new PSNManagerBean, and all others get
		// a new DomainManagerBean, with each call creating a fresh instance.
		PsnEjbConnector psn = new PsnEjbConnector();
		set(psn, "sManager", proxy(IServiceManager.class, (p, m, a) -> String.valueOf(a[0]).contains("PSNManagerBean") ? new PSNManagerBean() : new DomainManagerBean()));
		// The prefixes show in results: a subject passing through nvr.SITE-A and then nvr.oc gets
		// an oc- pseudonym, as the patient test asserts.
		psn.createDomain("nvr.SITE-A", null, null, "PSN_PREFIX=SITE-A-", null);
		psn.createDomain("nvr.oc", null, null, "PSN_PREFIX=oc-", null);
		DispatcherWorkflow dispatcher = new DispatcherWorkflow();
		set(dispatcher, "psnConnector", psn);
		set(dispatcher, "config", config);
		set(dispatcher, "as", proxy(IAliasService.class, (p, m, a) -> null));
		CamelWorkflowManager camel = new CamelWorkflowManager();
		set(camel, "wf", dispatcher);
		set(camel, "config", config);
		// Runs only after wf and config are set, and before manager.init, which receives this
		// manager as wfManager.
		camel.init();

		PropertiesDbResolveService properties = new PropertiesDbResolveService();
		set(properties, "config", config);
		Workflow nvrWorkflow = new Workflow();
		set(nvrWorkflow, "config", config);
		set(nvrWorkflow, "propResolver", properties);
		set(manager, "wfManager", camel);
		set(manager, "wf", nvrWorkflow);
		set(manager, "listener", new CamelEventListener());
		// Called last, once all three of its fields are set.
		manager.init();
	}

	private static OpenClinicaLoginModel logIn(String user, String password) throws Exception {
		OpenClinicaLoginModel model = new OpenClinicaLoginModel();
		model.setUsername(user);
		model.setPassword(password);
		// timeout=20000 is the vm endpoint's wait for the reply in milliseconds; the reply body is
		// the login model.
		return (OpenClinicaLoginModel) manager.invokeWorkflow(model, "vm:logIn?timeout=20000");
	}

	@Test
	void sitesOfTheStudyAreListed() throws Exception {
		List<SiteModel> sites = (List<SiteModel>) manager.invokeWorkflow(new Object(), "vm:getSites?timeout=20000");
		// The expected sites come from the properties file the server was started with.
		assertEquals(2, sites.size());
		assertEquals("SITE-A", sites.get(0).getId());
		assertEquals("Site A", sites.get(0).getName());
		assertEquals("S_B", sites.get(1).getOid());
	}

	@Test
	void loginGivesSessionAndSiteAndIsCheckedAfterwards() throws Exception {
		OpenClinicaLoginModel nurse = logIn("nurse", "nurse1");
		assertTrue(nurse.isLoggedIn());
		assertEquals("SITE-A", nurse.getSite());
		assertEquals("JSESSIONID", nurse.getCookies().get(0).getName());
		// The session cookie from login checks as logged in, and an unknown session id as not.
		assertEquals(true, manager.invokeWorkflow(nurse.getCookies().get(0).getValue(), "vm:checkLoggedIn?timeout=20000"));
		assertEquals(false, manager.invokeWorkflow("UNKNOWN", "vm:checkLoggedIn?timeout=20000"));

		OpenClinicaLoginModel monitor = logIn("monitor", "monitor1");
		assertTrue(monitor.isLoggedIn());
		// A user without a site still logs in, but the model's site stays null.
		assertNull(monitor.getSite());
		assertFalse(logIn("nurse", "wrong").isLoggedIn());
	}

	@Test
	void createPatientGivesAPsnAndEnrolsTheSubjectOnce() throws Exception {
		SequencePsnDTO seq = new SequencePsnDTO("KH1_F1");
		seq.addDomain("nvr.SITE-A", 0, SourceValue.ORIGINAL_VALUE, PsnAction.GET_OR_GENERATE, DomainValue.PREDEFINED);
		seq.addDomain("nvr.oc", 1, SourceValue.PREVIOUS_PSN, PsnAction.GET_OR_GENERATE, DomainValue.PREDEFINED);
		seq.setTargetValue(TargetValue.LAST_PSN);
		DispatcherDto dto = new DispatcherDto();
		dto.addDTO(DispatcherDto.DtoType.SEQUENCE_PSN, seq);
		dto.getExtData().put("birthdate", "1980-02-03");
		dto.getExtData().put("site", "SITE-A");
		dto.getExtData().put("gender", "f");
		// Sent twice with the same dto; the page check below expects a single baseline event, so
		// the repeat must not enrol again.
		manager.invokeWorkflow(dto, "vm:createPatient?timeout=20000");
		manager.invokeWorkflow(dto, "vm:createPatient?timeout=20000");
		// After the calls, the sequence dto carries the last pseudonym of the chain.
		String psn = seq.getReturnValue();
		assertTrue(psn.startsWith("oc-"), psn);

		// the subject as the study system shows it: enrolled once, with one baseline event at HH:mm now
		HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/oc/MainMenu?label=" + psn).openConnection();
		page.setRequestProperty("Cookie", "JSESSIONID=" + logIn("nurse", "nurse1").getCookies().get(0).getValue());
		String html;
		try (InputStream in = page.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(html.contains("siteId=SITE-A, gender=f, birthdate=1980-02-03"), html);
		// Group 1 captures the event's HH:mm on today's date.
		Matcher event = Pattern.compile("events=SE_BASELINE@" + LocalDate.now() + " (\\d\\d:\\d\\d)\\}").matcher(html);
		assertTrue(event.find(), html);
		Duration off = Duration.between(LocalTime.parse(event.group(1)), LocalTime.now()).abs();
		// Allows under two minutes either way, or over 1437 for a midnight wrap: an event at 23:59
		// checked at 00:00 gives 1439 minutes.
		assertTrue(off.toMinutes() < 2 || off.toMinutes() > 1437, event.group(1));
	}
}
