/*
 * Integration test of config loading and permission checks against a MariaDB database chosen
 * through the db.host, db.user and db.password system properties. load writes two ConfigEntry
 * rows: "dispatcher.config.current" set to "1" and the config XML under "dispatcher.config.1". It
 * then sets ConfigManager's injected fields by reflection and calls its private
 * refreshDispatcherConfig. The update event this fires goes straight to a CdiEventListener, audit
 * calls are captured in auditSwitch, and SecurityManager is then initialised over an
 * XmlPermissionReadRepository that reads from that ConfigManager.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.dalsavik.commons.audit.interfaces.IAudit;
import org.dalsavik.ttp.dispatcher.common.events.UpdateConfigurationEvent;
import org.dalsavik.ttp.dispatcher.common.model.ConfigEntry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The config read: ConfigManager loads the current config XML from its entries (MariaDB, own test
 * database), the CDI listener adds the security block, and SecurityManager checks permissions on it.
 * Container-injected fields are set by hand.
 */
class ConfigSecurityTest {

	private static EntityManagerFactory emf;
	/**
	 * Collects the first argument of every IAudit call. The first test expects exactly one call,
	 * with true.
	 */
	private static final List<Object> auditSwitch = new ArrayList<Object>();
	private static final ConfigManager config = new ConfigManager();
	private static final SecurityManager security = new SecurityManager();

	/**
	 * getDeclaredField sees only fields declared on the bean's own class, not inherited ones.
	 */
	private static void set(Object bean, String field, Object value) throws Exception {
		Field f = bean.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(bean, value);
	}

	/**
	 * JDK dynamic proxy for one interface, whose handler receives every method call.
	 */
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(ConfigSecurityTest.class.getClassLoader(), new Class<?>[] { type }, h));
	}

	private static void entry(EntityManager em, String key, String value) {
		ConfigEntry e = new ConfigEntry();
		e.setConfigKey(key);
		e.setValue(value);
		em.persist(e);
	}

	@BeforeAll
	static void load() throws Exception {
		// Uses the "dispatcher-test" unit. createDatabaseIfNotExist lets the test run against a
		// server without the dispatcher_test database.
		emf = Persistence.createEntityManagerFactory("dispatcher-test", Map.of(
				"javax.persistence.jdbc.url", "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1:3306") + "/dispatcher_test?createDatabaseIfNotExist=true",
				"javax.persistence.jdbc.user", System.getProperty("db.user", "dalsavik"),
				"javax.persistence.jdbc.password", System.getProperty("db.password", "dalsavik")));
		EntityManager em = emf.createEntityManager();
		em.getTransaction().begin();
		// Old entries are deleted first, so the two rows written here are the only config entries.
		em.createQuery("delete from ConfigEntry").executeUpdate();
		entry(em, "dispatcher.config.current", "1");
		// The XML is the test resource /dispatcher-config.xml, read as UTF-8.
		entry(em, "dispatcher.config.1", new String(ConfigSecurityTest.class.getResourceAsStream("/dispatcher-config.xml").readAllBytes(), StandardCharsets.UTF_8));
		em.getTransaction().commit();

		set(config, "entityManager", em);
		set(config, "audit", proxy(IAudit.class, (p, m, a) -> auditSwitch.add(a[0])));
		// Event firing is replaced by a direct call to the listener, so the security block is
		// added before refresh returns.
		CdiEventListener listener = new CdiEventListener();
		set(config, "updateConfEvent", proxy(Event.class, (p, m, a) -> {
			listener.updateConfig((UpdateConfigurationEvent) a[0]);
			return null;
		}));
		// refreshDispatcherConfig is private and is invoked by reflection. The fields above must
		// be set before this call.
		Method refresh = ConfigManager.class.getDeclaredMethod("refreshDispatcherConfig");
		refresh.setAccessible(true);
		refresh.invoke(config);

		XmlPermissionReadRepository repository = new XmlPermissionReadRepository();
		set(repository, "config", config);
		set(security, "repository", repository);
		// init runs only after the repository can reach the loaded config.
		security.init();
	}

	@AfterAll
	static void close() {
		emf.close();
	}

	@Test
	void configIsReadFromTheCurrentEntry() {
		// The API key name comes from the server config in the XML.
		assertEquals("apiKey", config.getDispatcherConfig().getServerConfig().getApiKeyName());
		assertEquals(List.of(true), auditSwitch);
	}

	@Test
	void permissionsOfTheSecurityBlockAreGranted() {
		assertTrue(security.hasPermission("K1", "session", "create"));
		// "K1" and "k1" both pass, so the key lookup is expected to ignore case.
		assertTrue(security.hasPermission("k1", "event", "visit"));
	}

	@Test
	void otherActionsAndUnknownKeysAreRefused() {
		assertFalse(security.hasPermission("K1", "session", "delete"));
		assertFalse(security.hasPermission("K1", "token", "create"));
		// The unknown key "K2" has no actor, so every check for it fails.
		assertFalse(security.hasPermission("K2", "session", "create"));
	}
}
