/*
 * Runs PsnEjbConnector with its private fields set by reflection before each test. The service
 * manager field gets a proxy that hands out new pseudonym and domain manager beans for the two
 * JNDI names the connector asks for. The alias field gets a proxy that records every call. Each
 * test uses its own domain names.
 */
package org.dalsavik.ttp.dispatcher.psn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.dalsavik.commons.alias.IAliasService;
import org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainTemplate;
import org.dalsavik.ttp.dispatcher.common.exception.CommonErrorCode;
import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.services.IServiceManager;
import org.evrinor.dalsavik.ganimed.ttp.psn.DomainManagerBean;
import org.evrinor.dalsavik.ganimed.ttp.psn.PSNManagerBean;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The connector against the pseudonym service stand-in, which the service manager hands out under
 * the connector's JNDI names. Domain names differ per test: the stand-in's store is shared.
 */
class PsnEjbConnectorTest {

	private final PsnEjbConnector connector = new PsnEjbConnector();
	/**
	 * Holds Arrays.toString of each alias call's arguments, in call order; JUnit makes a new test
	 * instance, and so a new list, for each test.
	 */
	private final List<String> aliases = new ArrayList<String>();

	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(PsnEjbConnectorTest.class.getClassLoader(), new Class<?>[] { type }, h));
	}

	/**
	 * A misspelt field name makes getDeclaredField throw NoSuchFieldException, which fails the
	 * setup.
	 */
	private void set(String field, Object value) throws Exception {
		Field f = PsnEjbConnector.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(connector, value);
	}

	@BeforeEach
	void wire() throws Exception {
		set("sManager", proxy(IServiceManager.class, (p, m, a) -> {
			// Every service manager call is taken as a lookup with the name as its first argument;
			// any other name throws NameNotFoundException.
			String name = (String) a[0];
			if (name.equals("java:global/gpas/psn-ejb/PSNManagerBean!org.evrinor.dalsavik.ganimed.ttp.psn.PSNManager")) {
				return new PSNManagerBean();
			} else if (name.equals("java:global/gpas/psn-ejb/DomainManagerBean!org.evrinor.dalsavik.ganimed.ttp.psn.DomainManager")) {
				return new DomainManagerBean();
			}
			throw new javax.naming.NameNotFoundException(name);
		}));
		set("alias", proxy(IAliasService.class, (p, m, a) -> aliases.add(Arrays.toString(a))));
	}

	private static PsnDomainTemplate template(String name) {
		// The settings give pseudonyms the domain name plus a hyphen as prefix and a length of 6,
		// so template("s2") yields pseudonyms starting with s2-. The tests then address the domain
		// as site.s2.
		PsnDomainTemplate t = new PsnDomainTemplate("0123456789", null, name, "PSN_PREFIX=" + name + "-;PSN_LENGTH=6");
		t.setNamePrefix("site.");
		t.setGenerateAlias(true);
		return t;
	}

	@Test
	void templateDomainIsCreatedOnceWithItsAlias() throws Exception {
		// Creating twice is expected to create and alias the domain only once: one recorded call
		// holding the name, the prefixed name and PSN.
		connector.createDomain(template("s1"));
		connector.createDomain(template("s1"));
		assertEquals(Arrays.asList("[s1, site.s1, PSN]"), aliases);
		assertEquals(Arrays.asList("site.s1"), connector.getDomainByPrefix("s1-"));
	}

	@Test
	void pseudonymsAreCreatedFoundResolvedAndDeleted() throws Exception {
		// The template overload creates the domain on first use; later calls name it site.s2
		// directly.
		String psn = connector.getOrCreatePseudonymFor("4711", template("s2"));
		assertTrue(psn.startsWith("s2-"), psn);
		assertEquals(psn, connector.getOrCreatePseudonymFor("4711", "site.s2"));
		assertEquals(psn, connector.getPseudonymFor("4711", "site.s2"));
		assertEquals("4711", connector.getValueFor(psn, "site.s2"));
		assertTrue(connector.checkPSN(psn, "site.s2"));
		assertEquals(Arrays.asList(psn), connector.getPseudonymsForDomain("site.s2"));

		// After deletion the lookup fails with VALUE_NOT_FOUND, and checking s2-12 in the domain
		// is expected to throw rather than return false.
		connector.deleteEntry("4711", "site.s2");
		DispatcherException e = assertThrows(DispatcherException.class, () -> connector.getPseudonymFor("4711", "site.s2"));
		assertEquals(CommonErrorCode.VALUE_NOT_FOUND, e.getErrorCode());
		assertThrows(DispatcherException.class, () -> connector.checkPSN("s2-12", "site.s2"));
	}

	@Test
	void givenPairsAreStored() throws Exception {
		connector.createDomain("s3", null, null, "PSN_PREFIX=s3-", null);
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("v1", "s3-00000001");
		connector.insertValuePsnPairs(pairs, "s3");
		assertEquals("v1", connector.getValueFor("s3-00000001", "s3"));
		// Creating a domain name that already exists is expected to throw.
		assertThrows(DispatcherException.class, () -> connector.createDomain("s3", null, null, null, null));
	}

	@Test
	void unknownDomainIsReported() {
		// Neither get-or-create nor get creates an unknown domain; both report PSN_UNKNOWN_DOMAIN.
		DispatcherException e = assertThrows(DispatcherException.class, () -> connector.getOrCreatePseudonymFor("1", "nope"));
		assertEquals(CommonErrorCode.PSN_UNKNOWN_DOMAIN, e.getErrorCode());
		e = assertThrows(DispatcherException.class, () -> connector.getPseudonymFor("1", "nope"));
		assertEquals(CommonErrorCode.PSN_UNKNOWN_DOMAIN, e.getErrorCode());
	}
}
