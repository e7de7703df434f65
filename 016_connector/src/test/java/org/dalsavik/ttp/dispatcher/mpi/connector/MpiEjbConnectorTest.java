/*
 * Runs MpiEjbConnector against a patient index service bean. Before each test the bean is bound in
 * a static map under the JNDI name the connector looks up, and the initial context factory
 * property points JNDI at the Naming class, which serves that map. After each test both the map
 * and the property are cleared, so every test gets a new service bean.
 */
package org.dalsavik.ttp.dispatcher.mpi.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.model.IdentifierDomain;
import org.dalsavik.ttp.dispatcher.common.model.MPIID;
import org.dalsavik.ttp.dispatcher.common.model.Person;
import org.dalsavik.ttp.dispatcher.common.model.Person.ResultInfo;
import org.dalsavik.ttp.dispatcher.common.model.dto.MpiDTO;
import org.evrinor.dalsavik.ganimed.common.model.Gender;
import org.evrinor.dalsavik.ganimed.epix.service.EPIXServiceBean;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The connector against the patient index stand-in, bound under the JNDI name the connector looks
 * up (in the server a naming lookup binding does this).
 */
class MpiEjbConnectorTest {

	/**
	 * The Naming proxy reads this map on every lookup, so a name removed here fails at the next
	 * lookup; the missing-service test relies on this.
	 */
	static final Map<String, Object> BOUND = new HashMap<String, Object>();

	/** Initial context of this test: lookup of the bound names only. */
	public static class Naming implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> env) {
			// A lookup of a bound name returns the bound object and close does nothing. Every
			// other call, unbound lookups included, throws NameNotFoundException carrying the
			// looked-up name, or the method name for calls without arguments.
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

	private final MpiEjbConnector connector = new MpiEjbConnector();

	@BeforeEach
	void bind() {
		// JNDI picks the factory from this system property when an initial context is created, so
		// the property must be set before the connector's first lookup.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
		BOUND.put("java:global/epix/epix-ejb/EPIXServiceBean!org.evrinor.dalsavik.ganimed.epix.service.EPIXService", new EPIXServiceBean());
	}

	@AfterEach
	void unbind() {
		BOUND.clear();
		System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
	}

	private static MpiDTO max(String birthPlace) {
		Person p = new Person();
		p.setFirstName("Max");
		p.setLastName("Mustermann");
		p.setBirthDate(new GregorianCalendar(1977, 7, 2).getTime());
		p.setBirthPlace(birthPlace);
		p.setGender(Gender.M);
		MpiDTO dto = new MpiDTO(p);
		dto.setSource("test");
		return dto;
	}

	@Test
	void newPersonGetsAnMpiIdAndIsFoundAgain() throws Exception {
		// A new person finds no match and is expected to be stored with a fresh MPI id, which is
		// why exists is false.
		MpiDTO created = connector.requestMPI(max("Flensburg"));
		assertEquals(ResultInfo.NO_MATCH, created.getResultInfo());
		MPIID mpiid = created.getPerson().getMpiid();
		assertNotNull(mpiid.getValue());
		assertFalse(created.exists());

		// The same data sent again is expected to be a perfect match with the same MPI id.
		MpiDTO again = connector.requestMPI(max("Flensburg"));
		assertEquals(ResultInfo.PERFECT_MATCH, again.getResultInfo());
		assertEquals(mpiid.getValue(), again.getPerson().getMpiid().getValue());
		assertEquals(Gender.M, again.getPerson().getGender());

		// Only the birth place differs, which is expected to rate as a match short of perfect and
		// still to count as existing.
		MpiDTO checked = connector.checkMPI(max("Kiel"));
		assertEquals(ResultInfo.MATCH, checked.getResultInfo());
		assertTrue(checked.exists());

		Person found = connector.findPersonMpiDtoByMPIID(mpiid.getValue()).getPerson();
		assertEquals("Flensburg", found.getBirthPlace());
		assertEquals("Max", connector.queryPersonByLocalIdentfier(mpiid.getValue(), new IdentifierDomain(mpiid.getIdentifierDomain(), null))
				.getFirstName());
	}

	@Test
	void checkingDoesNotStoreAndNamelessPersonsCannotBeMatched() throws Exception {
		// Both checks give no match, which shows that checkMPI did not store the person.
		assertEquals(ResultInfo.NO_MATCH, connector.checkMPI(max("Kiel")).getResultInfo());
		assertEquals(ResultInfo.NO_MATCH, connector.checkMPI(max("Kiel")).getResultInfo());
		MpiDTO nameless = max("Kiel");
		nameless.getPerson().setLastName(null);
		// Without a last name the request reports NO_MATCHABLE_ERROR in the result info instead of
		// throwing.
		assertEquals(ResultInfo.NO_MATCHABLE_ERROR, connector.requestMPI(nameless).getResultInfo());
	}

	@Test
	void updateMapsTheIndexAnswers() throws Exception {
		MPIID mpiid = connector.requestMPI(max("Flensburg")).getPerson().getMpiid();
		MpiDTO update = max("Kiel");
		update.getPerson().setMpiid(mpiid);
		assertEquals("Kiel", connector.updatePerson(update).getPerson().getBirthPlace());
		assertEquals("Kiel", connector.findPersonMpiDtoByMPIID(mpiid.getValue()).getPerson().getBirthPlace());

		// A missing MPI id and an unknown id value are both reported in the result info, not
		// thrown.
		assertEquals(ResultInfo.NO_MPIID_FOR_UPDATE, connector.updatePerson(max("Kiel")).getResultInfo());
		MpiDTO unknown = max("Kiel");
		unknown.getPerson().setMpiid(new MPIID("nope", mpiid.getIdentifierDomain()));
		assertEquals(ResultInfo.NO_PERSON_FOUND, connector.updatePerson(unknown).getResultInfo());
	}

	@Test
	void missingServiceIsADispatcherException() {
		// With nothing bound the lookup fails, and the connector must turn that failure into a
		// DispatcherException.
		BOUND.clear();
		assertThrows(DispatcherException.class, () -> connector.requestMPI(max("Kiel")));
	}
}
