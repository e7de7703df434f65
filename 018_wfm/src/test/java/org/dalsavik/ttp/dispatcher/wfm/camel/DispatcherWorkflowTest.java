/*
 * Runs the dispatcher's Camel routes end to end. A static CamelWorkflowManager is wired once for
 * the whole class with a DispatcherWorkflow whose connectors reach pseudonym, patient index and
 * consent service beans through names in a static map, which the Naming factory serves. Each test
 * sends a DispatcherDto of typed parts to a vm: endpoint through invokeWorkflow. It then reads
 * results from the returned dto or from the part objects it sent, which the routes fill in. All
 * tests share the manager and the beans, so they use distinct domain names and first names.
 */
package org.dalsavik.ttp.dispatcher.wfm.camel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.impl.DefaultExchange;
import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.ttp.dispatcher.cm.connector.CmEjbConnector;
import org.dalsavik.ttp.dispatcher.common.config.DispatcherConfig;
import org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainTemplate;
import org.dalsavik.ttp.dispatcher.common.config.wfm.WorkflowManagerConfig;
import org.dalsavik.ttp.dispatcher.common.exception.CommonErrorCode;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.Consent;
import org.dalsavik.ttp.dispatcher.common.model.Person;
import org.dalsavik.ttp.dispatcher.common.model.Policy.PolicyStatus;
import org.dalsavik.ttp.dispatcher.common.model.PolicyKey;
import org.dalsavik.ttp.dispatcher.common.model.PolicyModule;
import org.dalsavik.ttp.dispatcher.common.model.PolicyModuleKey;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;
import org.dalsavik.ttp.dispatcher.common.model.SignerId;
import org.dalsavik.ttp.dispatcher.common.model.dto.AddConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.CheckConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto.DtoType;
import org.dalsavik.ttp.dispatcher.common.model.dto.DomainValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.InsertPSNValuePairsDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.PsnAction;
import org.dalsavik.ttp.dispatcher.common.model.dto.QueryConsentDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SequencePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SinglePsnDTO;
import org.dalsavik.ttp.dispatcher.common.model.dto.SourceValue;
import org.dalsavik.ttp.dispatcher.common.model.dto.TargetValue;
import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.dispatcher.common.services.ServiceManager;
import org.dalsavik.ttp.dispatcher.mpi.connector.MpiEjbConnector;
import org.dalsavik.ttp.dispatcher.mpi.connector.MpiEjbConnectorProxy;
import org.dalsavik.ttp.dispatcher.psn.PsnEjbConnector;
import org.dalsavik.ttp.dispatcher.wfm.camel.processors.SinglePsnProcessor;
import org.evrinor.dalsavik.ganimed.common.model.Gender;
import org.evrinor.dalsavik.ganimed.epix.service.EPIXServiceBean;
import org.evrinor.dalsavik.ganimed.ttp.cm2.CMManagerBean;
import org.evrinor.dalsavik.ganimed.ttp.psn.DomainManagerBean;
import org.evrinor.dalsavik.ganimed.ttp.psn.PSNManagerBean;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dispatcher routes as CamelWorkflowManager builds and runs them, in a plain Camel context. The
 * EJB fields are set by hand; the connectors find the stand-ins under their JNDI names (in the
 * server, naming lookup bindings do this). Consent data: stubs/services/cm-seed.txt.
 */
class DispatcherWorkflowTest {

	/**
	 * The map is filled once in start and never cleared, so the bound beans live for the whole
	 * class.
	 */
	static final Map<String, Object> BOUND = new HashMap<String, Object>();

	/** Initial context of this test: lookup of the bound names only. */
	public static class Naming implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> env) {
			// A lookup of a bound name returns its bean and close does nothing; every other call,
			// unbound lookups included, throws NameNotFoundException.
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class }, (p, m, a) -> {
				if (m.getName().equals("lookup") && BOUND.containsKey(String.valueOf(a[0]))) {
					return BOUND.get(String.valueOf(a[0]));
				} else if (m.getName().equals("close")) {
					return null;
				}
				throw new NameNotFoundException(String.valueOf(a == null ? m.getName() : a[0]));
			});
		}
	}

	/**
	 * These are static because start builds the routes once for all tests. Tests also call psn
	 * directly, for example to create domains that the routes then use.
	 */
	private static final CamelWorkflowManager manager = new CamelWorkflowManager();
	private static final PsnEjbConnector psn = new PsnEjbConnector();

	/**
	 * The field is looked up on the bean's own class only, so a field declared in a superclass
	 * would not be found.
	 */
	static void set(Object bean, String field, Object value) throws Exception {
		Field f = bean.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(bean, value);
	}

	static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(DispatcherWorkflowTest.class.getClassLoader(), new Class<?>[] { type }, h));
	}

	@BeforeAll
	static void start() throws Exception {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
		BOUND.put("java:global/gpas/psn-ejb/PSNManagerBean!org.evrinor.dalsavik.ganimed.ttp.psn.PSNManager", new PSNManagerBean());
		BOUND.put("java:global/gpas/psn-ejb/DomainManagerBean!org.evrinor.dalsavik.ganimed.ttp.psn.DomainManager", new DomainManagerBean());
		BOUND.put("java:global/epix/epix-ejb/EPIXServiceBean!org.evrinor.dalsavik.ganimed.epix.service.EPIXService", new EPIXServiceBean());
		// The seed path is set only while the consent bean is constructed, so the bean has to read
		// it then. Being relative, the path resolves from the parent of the working directory.
		System.setProperty(CMManagerBean.SEED_PROPERTY, "../stubs/services/cm-seed.txt");
		BOUND.put("java:global/cm2/cm2-ejb/CMManagerBean!org.evrinor.dalsavik.ganimed.ttp.cm2.CMManager", new CMManagerBean());
		System.clearProperty(CMManagerBean.SEED_PROPERTY);

		DispatcherConfig dc = new DispatcherConfig();
		dc.setWfmConfig(new WorkflowManagerConfig());
		// The config proxy returns the config, which holds a default workflow manager config, for
		// getDispatcherConfig, and null for every other method.
		IConfigManager config = proxy(IConfigManager.class, (p, m, a) -> m.getName().equals("getDispatcherConfig") ? dc : null);
		IAliasService alias = proxy(IAliasService.class, (p, m, a) -> null);
		// One real ServiceManager is shared by the pseudonym and consent connectors.
		ServiceManager services = new ServiceManager();
		set(psn, "sManager", services);
		set(psn, "alias", alias);
		CmEjbConnector cm = new CmEjbConnector();
		set(cm, "sManager", services);
		// The patient index connector is reached through MpiEjbConnectorProxy, whose con field
		// gets a plain MpiEjbConnector.
		MpiEjbConnectorProxy mpi = new MpiEjbConnectorProxy();
		set(mpi, "con", new MpiEjbConnector());

		// Every dependency is written under its declared field name; a renamed field fails here
		// with NoSuchFieldException.
		DispatcherWorkflow wf = new DispatcherWorkflow();
		set(wf, "psnConnector", psn);
		set(wf, "mpiConnector", mpi);
		set(wf, "cmConnector", cm);
		set(wf, "config", config);
		set(wf, "as", alias);
		set(manager, "wf", wf);
		set(manager, "config", config);
		// init and start run only after all fields above are set, so the workflow and config are
		// present when the routes are built.
		manager.init();
		manager.start();
	}

	@AfterAll
	static void stop() {
		// Runs once after the last test; removing the factory property leaves no JNDI setting for
		// other test classes.
		manager.shutdown();
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	/**
	 * Wraps one part in a new DispatcherDto under the given type, the key under which routes look
	 * the part up.
	 */
	private static DispatcherDto dto(DtoType type, Object part) {
		DispatcherDto dto = new DispatcherDto();
		dto.addDTO(type, part);
		return dto;
	}

	private static MpiDTO person(String first) {
		Person p = new Person();
		p.setFirstName(first);
		p.setLastName("Route");
		p.setBirthDate(new GregorianCalendar(1980, 1, 2).getTime());
		p.setGender(Gender.F);
		MpiDTO m = new MpiDTO(p);
		m.setSource("test");
		return m;
	}

	@Test
	void idFromIdGeneratesThroughATemplateAndResolvesThroughThePrefix() throws Exception {
		// Builds a two-step chain for 4711. Step 0 gets or generates a pseudonym in the domain
		// made from the template (prefix ws-, length 6). Step 1 takes that pseudonym as its value
		// in wf.oc (prefix oc-). LAST_PSN makes the oc- pseudonym the return value.
		SequencePsnDTO seq = new SequencePsnDTO("4711");
		PsnDomainTemplate template = new PsnDomainTemplate("0123456789", null, "wfsite", "PSN_PREFIX=ws-;PSN_LENGTH=6");
		seq.addDomain(null, 0, SourceValue.ORIGINAL_VALUE, PsnAction.GET_OR_GENERATE, DomainValue.FROM_TEMPLATE).setDomainTemplate(template);
		psn.createDomain("wf.oc", null, null, "PSN_PREFIX=oc-", null);
		seq.addDomain("wf.oc", 1, SourceValue.PREVIOUS_PSN, PsnAction.GET_OR_GENERATE, DomainValue.PREDEFINED);
		seq.setTargetValue(TargetValue.LAST_PSN);
		DispatcherDto out = manager.invokeWorkflow(dto(DtoType.SEQUENCE_PSN, seq), "vm://dispatcher.getIdFromId");
		// The route writes step results into seq itself, so the first pseudonym is read from the
		// object that was sent.
		String sitePsn = seq.getPSN(0).getPsn();
		String ocPsn = ((SequencePsnDTO) out.getDTOGeneric(DtoType.SEQUENCE_PSN)).getReturnValue();
		assertTrue(sitePsn.startsWith("ws-") && ocPsn.startsWith("oc-"), sitePsn + " " + ocPsn);

		// The reverse chain resolves the oc- pseudonym in wf.oc first, then resolves its result in
		// the domain found from that result's prefix.
		SequencePsnDTO back = new SequencePsnDTO(ocPsn);
		back.addDomain("wf.oc", 0, SourceValue.PSN, PsnAction.RESOLVE, DomainValue.PREDEFINED);
		// The regex's group captures the leading letters and hyphen. For a ws- pseudonym this
		// gives ws-, which must match the template domain's prefix.
		back.addDomain(null, 1, SourceValue.PREVIOUS_ORIGINAL_VALUE, PsnAction.RESOLVE, DomainValue.FROM_PSN_PREFIX).setDomainPrefixRegex("^([a-z]*-).*");
		back.setTargetValue(TargetValue.LAST_ORIGINAL_VALUE);
		manager.invokeWorkflow(dto(DtoType.SEQUENCE_PSN, back), "vm://dispatcher.getIdFromId");
		assertEquals("4711", back.getReturnValue());

		// wfsite is the template's domain name. A plain GET of a value that has no pseudonym there
		// fails with VALUE_NOT_FOUND, and the sequence stays incomplete.
		SequencePsnDTO get = new SequencePsnDTO("4712");
		get.addDomain("wfsite", 0, SourceValue.ORIGINAL_VALUE, PsnAction.GET, DomainValue.PREDEFINED);
		DispatcherException e = assertThrows(DispatcherException.class, () -> manager.invokeWorkflow(dto(DtoType.SEQUENCE_PSN, get), "vm://dispatcher.getIdFromId"));
		assertEquals(CommonErrorCode.VALUE_NOT_FOUND, e.getErrorCode());
		assertFalse(get.isCompleted());
	}

	@Test
	void singlePsnNeedsExactlyOneOfValueAndPsn() throws Exception {
		psn.createDomain("wf.single", null, null, "PSN_PREFIX=sg-", null);
		String made = psn.getOrCreatePseudonymFor("4711", "wf.single");
		SinglePsnProcessor processor = new SinglePsnProcessor(psn, null);
		// The processor is called directly on a new exchange, outside any route.
		Exchange exchange = new DefaultExchange(new DefaultCamelContext());
		// With a value given and the pseudonym null, the processor puts the existing pseudonym
		// into the part's value field, which the next line reads.
		exchange.getIn().setBody(dto(DtoType.SINGLE_PSN, new SinglePsnDTO("wf.single", "4711", null)));
		processor.process(exchange);
		assertEquals(made, exchange.getIn().getBody(DispatcherDto.class).<SinglePsnDTO>getDTOGeneric(DtoType.SINGLE_PSN).getValue());
		// Giving both a value and a pseudonym is rejected with a DispatcherException.
		exchange.getIn().setBody(dto(DtoType.SINGLE_PSN, new SinglePsnDTO("wf.single", "4711", made)));
		assertThrows(DispatcherException.class, () -> processor.process(exchange));
	}

	@Test
	void queryConsentSetsEachPolicyStatus() throws Exception {
		QueryConsentDTO q = new QueryConsentDTO();
		// Two policies of one study are queried for signer 4711 of type patientId, in a version
		// range from 1.0 inclusive to 2.0 exclusive. The expected statuses depend on the consents
		// the consent bean was seeded with.
		q.addQuery(new PolicyQueryDTO(new PolicyQuery(new PolicyKey("study", "p_data"), "[1.0,2.0)"), "4711", "patientId"));
		q.addQuery(new PolicyQueryDTO(new PolicyQuery(new PolicyKey("study", "p_samples"), "[1.0,2.0)"), "4711", "patientId"));
		manager.invokeWorkflow(dto(DtoType.QUERY_CONSENT, q), "vm://dispatcher.queryConsent");
		assertEquals(PolicyStatus.TRUE, q.getQueries().get(0).getQuery().getStatus());
		assertEquals(PolicyStatus.FALSE, q.getQueries().get(1).getQuery().getStatus());
	}

	@Test
	void mpiRoutesCreateCheckFindAndUpdate() throws Exception {
		// timeout=0 turns off the vm producer's wait timeout for this call.
		MpiDTO created = manager.invokeWorkflow(dto(DtoType.MPI, person("Ada")), "vm://dispatcher.getMPI?timeout=0").getDTOGeneric(DtoType.MPI);
		assertEquals(Person.ResultInfo.NO_MATCH, created.getResultInfo());
		MpiDTO checked = manager.invokeWorkflow(dto(DtoType.MPI, person("Ada")), "vm://dispatcher.checkMPI?timeout=0").getDTOGeneric(DtoType.MPI);
		assertTrue(checked.exists());
		assertFalse(((MpiDTO) manager.invokeWorkflow(dto(DtoType.MPI, person("Eve")), "vm://dispatcher.checkMPI?timeout=0").getDTOGeneric(DtoType.MPI)).exists());

		MpiDTO update = person("Ada");
		update.getPerson().setBirthPlace("Kiel");
		// The update targets the MPI id from the creation. The lookup that follows reuses the
		// created dto and must see the new birth place.
		update.getPerson().setMpiid(created.getPerson().getMpiid());
		manager.invokeWorkflow(dto(DtoType.MPI, update), "vm://dispatcher.updatePerson");
		MpiDTO found = manager.invokeWorkflow(dto(DtoType.MPI, created), "vm://dispatcher.getPersonByMPIID").getDTOGeneric(DtoType.MPI);
		assertEquals("Kiel", found.getPerson().getBirthPlace());
	}

	@Test
	void personRoutesGivePsnsOnlyForKnownPersons() throws Exception {
		psn.createDomain("wf.mpi", null, null, "PSN_PREFIX=mp-", null);
		DispatcherDto added = dto(DtoType.MPI, person("Bea"));
		SequencePsnDTO seq = new SequencePsnDTO();
		// addPersonAndGetPSN adds Bea to the index and uses her first MPI id as the value of step
		// 0, so the pseudonym belongs to the MPI id, not to her data.
		seq.addDomain("wf.mpi", 0, SourceValue.MPIDTO_FIRSTMPIID, PsnAction.GET_OR_GENERATE, DomainValue.PREDEFINED);
		added.addDTO(DtoType.SEQUENCE_PSN, seq);
		manager.invokeWorkflow(added, "vm://dispatcher.addPersonAndGetPSN");
		assertTrue(seq.isCompleted());
		assertTrue(seq.getPSN(0).getPsn().startsWith("mp-"));

		DispatcherDto known = dto(DtoType.MPI, person("Bea"));
		SequencePsnDTO again = new SequencePsnDTO();
		again.addDomain("wf.mpi", 0, SourceValue.MPIDTO_FIRSTMPIID, PsnAction.GET, DomainValue.PREDEFINED);
		known.addDTO(DtoType.SEQUENCE_PSN, again);
		// A plain GET only reads, so the same person yields the pseudonym made above.
		manager.invokeWorkflow(known, "vm://dispatcher.checkPersonAndGetPSN");
		assertEquals(seq.getPSN(0).getPsn(), again.getPSN(0).getPsn());
		// the pseudonym leads back to the person through its MPI id
		SequencePsnDTO back = new SequencePsnDTO(again.getPSN(0).getPsn());
		back.addDomain("wf.mpi", 0, SourceValue.PSN, PsnAction.RESOLVE, DomainValue.PREDEFINED);
		MpiDTO bea = manager.invokeWorkflow(dto(DtoType.SEQUENCE_PSN, back), "vm://dispatcher.getPersonByPsn").getDTOGeneric(DtoType.MPI);
		assertEquals("Bea", bea.getPerson().getFirstName());

		// Cleo is unknown to the index, so the route is expected neither to throw nor to complete
		// the sequence.
		DispatcherDto unknown = dto(DtoType.MPI, person("Cleo"));
		SequencePsnDTO none = new SequencePsnDTO();
		none.addDomain("wf.mpi", 0, SourceValue.MPIDTO_FIRSTMPIID, PsnAction.GET, DomainValue.PREDEFINED);
		unknown.addDTO(DtoType.SEQUENCE_PSN, none);
		manager.invokeWorkflow(unknown, "vm://dispatcher.checkPersonAndGetPSN");
		assertFalse(none.isCompleted());
	}

	/**
	 * Builds a consent of the study with one participation module for the given signer; that
	 * module's status decides whether validation below passes.
	 */
	private static Consent consent(String signer, PolicyStatus participation) {
		Consent c = new Consent();
		c.setDomainName("study");
		c.setName("consent");
		c.setVersion("1.0");
		c.setDate(new Date());
		c.getSignerIds().add(new SignerId("patientId", signer));
		PolicyModule m = new PolicyModule();
		m.setKey(new PolicyModuleKey("study", "participation", "1.0"));
		m.setStatus(participation);
		c.getModules().add(m);
		return c;
	}

	@Test
	void consentRoutesAddCheckValidateAndScan() throws Exception {
		AddConsentDTO add = new AddConsentDTO();
		add.setConsent(consent("4712", PolicyStatus.TRUE));
		manager.invokeWorkflow(dto(DtoType.ADD_CONSENT, add), "vm://dispatcher.addConsent");
		CheckConsentDTO check = new CheckConsentDTO(consent("4712", PolicyStatus.TRUE));
		manager.invokeWorkflow(dto(DtoType.CHECK_CONSENT, check), "vm://dispatcher.checkConsentExists");
		CheckConsentDTO missing = new CheckConsentDTO(consent("4713", PolicyStatus.TRUE));
		manager.invokeWorkflow(dto(DtoType.CHECK_CONSENT, missing), "vm://dispatcher.checkConsentExists");
		// Existence is answered per signer: 4712 was just added and 4713 never was.
		assertTrue(check.isExists());
		assertFalse(missing.isExists());

		// Validation reports problems in the dto's error container instead of throwing; a declined
		// participation gives CONSENT_NOT_VALID.
		DispatcherDto valid = manager.invokeWorkflow(dto(DtoType.ADD_CONSENT, add), "vm://dispatcher.validateConsent");
		assertFalse(valid.getErrorContainer().hasErrors());
		AddConsentDTO declined = new AddConsentDTO();
		declined.setConsent(consent("4712", PolicyStatus.FALSE));
		DispatcherDto invalid = manager.invokeWorkflow(dto(DtoType.ADD_CONSENT, declined), "vm://dispatcher.validateConsent");
		assertTrue(invalid.getErrorContainer().getErrors().containsKey(ErrorCode.CONSENT_NOT_VALID));

		// A scan can be added to the stored consent of 4712, while for 4714, which has no stored
		// consent, the route throws.
		add.getConsent().setScanBase64("c2Nhbg==");
		add.getConsent().setScanFileType("pdf");
		manager.invokeWorkflow(dto(DtoType.UPDATE_CONSENT, add), "vm://dispatcher.updateConsent.addScan");
		AddConsentDTO unknown = new AddConsentDTO();
		unknown.setConsent(consent("4714", PolicyStatus.TRUE));
		assertThrows(DispatcherException.class, () -> manager.invokeWorkflow(dto(DtoType.UPDATE_CONSENT, unknown), "vm://dispatcher.updateConsent.addScan"));
	}

	@Test
	void valuePairsAreInserted() throws Exception {
		// The pair is stored as given, then resolved back to v1 through the connector outside the
		// route.
		psn.createDomain("wf.pairs", null, null, "PSN_PREFIX=pp-", null);
		InsertPSNValuePairsDTO pairs = new InsertPSNValuePairsDTO("wf.pairs");
		pairs.getPsnPairs().put("v1", "pp-00000001");
		manager.invokeWorkflow(dto(DtoType.INSERT_PSNVALUEPAIR, pairs), "vm://dispatcher.insertPsnValuePairs");
		assertEquals("v1", psn.getValueFor("pp-00000001", "wf.pairs"));
	}
}
