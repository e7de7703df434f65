/*
 * Exercises the consent decision and the template reads against a CMManagerBean seeded from
 * cm-rules.txt. A proxied service manager hands that bean out under the connector's JNDI name,
 * together with a Maven-syntax version converter.
 */
package org.dalsavik.ttp.dispatcher.cm.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;

import org.dalsavik.ttp.dispatcher.common.model.PolicyKey;
import org.dalsavik.ttp.dispatcher.common.model.PolicyQuery;
import org.dalsavik.ttp.dispatcher.common.model.dto.PolicyQueryDTO;
import org.dalsavik.ttp.dispatcher.common.services.IServiceManager;
import org.dalsavik.ttp.dispatcher.common.util.MavenSyntaxPolicyVersionConverter;
import org.evrinor.dalsavik.ganimed.ttp.cm2.CMManagerBean;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The consent decision against the consent stand-in (data: cm-rules.txt), which the service manager
 * hands out under the connector's JNDI name.
 */
class CmEjbConnectorTest {

	private static final CmEjbConnector connector = new CmEjbConnector();
	private static final CmConsentCreator creator = new CmConsentCreator();

	@BeforeAll
	static void wire() throws Exception {
		// The seed path is set only around the constructor and cleared right after, so it does not
		// reach beans made later.
		System.setProperty(CMManagerBean.SEED_PROPERTY, Paths.get(CmEjbConnectorTest.class.getResource("/cm-rules.txt").toURI()).toString());
		CMManagerBean cm = new CMManagerBean();
		System.clearProperty(CMManagerBean.SEED_PROPERTY);
		// The method name decides first, so getPolicyVersionConverter never reads a[0]; any other
		// call gets cm only for the connector's JNDI name, and null otherwise.
		Object sManager = Proxy.newProxyInstance(CmEjbConnectorTest.class.getClassLoader(), new Class<?>[] { IServiceManager.class },
				(p, m, a) -> m.getName().equals("getPolicyVersionConverter") ? new MavenSyntaxPolicyVersionConverter()
						: CmEjbConnector.CM_MANAGER.equals(a[0]) ? cm : null);
		// Both beans share this proxy through their private sManager field.
		for (Object bean : new Object[] { connector, creator }) {
			Field f = bean.getClass().getDeclaredField("sManager");
			f.setAccessible(true);
			f.set(bean, sManager);
		}
	}

	/**
	 * Queries policy domain pd with the given version range; only the unknown-state flag differs
	 * from the DTO's default config.
	 */
	private static boolean consented(String signer, String policy, String range, boolean unknownIsDeclined) throws Exception {
		PolicyQueryDTO q = new PolicyQueryDTO(new PolicyQuery(new PolicyKey("pd", policy), range), signer, "pid");
		q.getConfig().setUnknownStateIsConsideredAsDeclined(unknownIsDeclined);
		return connector.isConsented(q, q.getConfig());
	}

	@Test
	void acceptedAndDeclinedStatesDecide() throws Exception {
		assertTrue(consented("1", "P1", "[1.0,2.0)", true));
		assertFalse(consented("1", "P2", "[1.0,2.0)", false));
	}

	@Test
	void unknownStateAndMissingConsentFollowTheFlag() throws Exception {
		assertFalse(consented("1", "P3", "[1.0,2.0)", true));
		assertTrue(consented("1", "P3", "[1.0,2.0)", false));
		// Signer 9 has no consent, so no state is found and the flag alone decides.
		assertFalse(consented("9", "P1", "[1.0,2.0)", true));
		assertTrue(consented("9", "P1", "[1.0,2.0)", false));
	}

	@Test
	void newestConsentWithinTheVersionRangeDecides() throws Exception {
		// signer 2 accepted P1 1.0, then declined P1 2.0
		assertTrue(consented("2", "P1", "[1.0,2.0)", true));
		// Closing the range at 2.0 takes in the newer declined consent, which then wins.
		assertFalse(consented("2", "P1", "[1.0,2.0]", true));
		// An open lower bound up to 1.5 leaves only the accepted 1.0 consent.
		assertTrue(consented("2", "P1", "(,1.5]", true));
		// Signer 1 has no P1 consent in [2.0,3.0), so the result counts as declined.
		assertFalse(consented("1", "P1", "[2.0,3.0)", true));
		PolicyQueryDTO q = new PolicyQueryDTO(new PolicyQuery(new PolicyKey("pd", "P1"), "[1.0,2.0)"), "2", "pid");
		// Ignoring the version drops the range, so the newest consent, the declined 2.0, decides.
		assertFalse(connector.isConsented(q, q.getConfig().setIgnoreVersionNumber(true)));
	}

	@Test
	void templatesAreEmptyConsentsAndUnknownOnesNull() throws Exception {
		assertEquals(3, creator.getConsent("pd", "t", "1.0").getModules().size());
		assertEquals("2.0", creator.getLatestConsentForDomain("pd", "t").getVersion());
		assertNull(creator.getConsent("pd", "t", "9.9"));
		assertNull(creator.getLatestConsentForDomain("pd", "x"));
	}
}
