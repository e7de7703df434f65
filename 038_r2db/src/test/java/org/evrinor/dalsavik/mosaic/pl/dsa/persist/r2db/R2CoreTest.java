/*
 * Runs R2Core against a live MariaDB database dsa and provides the helpers the service tests
 * import statically. Each test takes a fresh id from run(), and sample() splices it into the
 * observation.xml resource, so cases, persons and raw data of different runs and classes don't
 * collide. sample applies the replacement pairs before replacing RUN, so a pair can remove or
 * rename text that still holds RUN.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.UUID;

import javax.xml.bind.JAXBContext;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAErrorCode;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;
import org.junit.jupiter.api.Test;

/**
 * R2Core on the MariaDB database dsa, fed with the XML of test resource observation.xml.
 */
public class R2CoreTest
{
    /**
     * Host, user and password can be changed through the system properties db.host, db.user and
     * db.password.
     */
    public static final String URL = "jdbc:mariadb://" + System.getProperty("db.host", "127.0.0.1:3306") + "/dsa?user="
	    + System.getProperty("db.user", "dalsavik") + "&password=" + System.getProperty("db.password", "dalsavik");

    /** the sample after the given replacements (pairs), with RUN replaced by run */
    public static ObservationContainerListDTO sample(String run, String... replace) throws Exception
    {
	String xml = new String(R2CoreTest.class.getResourceAsStream("/observation.xml").readAllBytes(), StandardCharsets.UTF_8);
	// Pairs of search and replacement text, so sample(run, "obs-1", "obs-2", "lab-RUN",
	// "lab-RUN-b") renames both; an odd count throws on the last index.
	for (int i = 0; i < replace.length; i += 2)
	    xml = xml.replace(replace[i], replace[i + 1]);
	// Replaces every RUN, including any that the pairs introduced.
	xml = xml.replace("RUN", run);
	return (ObservationContainerListDTO) JAXBContext.newInstance(ObservationContainerListDTO.class).createUnmarshaller()
		.unmarshal(new StringReader(xml));
    }

    /** value of the given identifier in the stored observation, groups included */
    public static String storedValue(DSAInterface store, ObservationContainerListDTO list, String identifier) throws DSAException
    {
	// Looks up by the list's first container and reads the first container found; an empty result
	// throws.
	ObservationContainerDTO found = store.getObservationContainerList(list.getObservationContainers().get(0)).getObservationContainers().get(0);
	return find(found.getValues(), identifier);
    }

    /**
     * Depth-first through child values; only a value DTO can match, and null means no match
     * anywhere.
     */
    static String find(java.util.List<ObservationValueElementAbstractDTO> values, String identifier)
    {
	for (ObservationValueElementAbstractDTO v : values) {
	    if (v instanceof ObservationValueElementValueDTO && identifier.equals(v.getIdentifier()))
		return ((ObservationValueElementValueDTO) v).getValue();
	    String child = find(v.getChildValues(), identifier);
	    if (child != null)
		return child;
	}
	return null;
    }

    /** the count a query with one string parameter gives on the database dsa */
    public static long count(String sql, String value) throws Exception
    {
	try (Connection c = DriverManager.getConnection(URL); PreparedStatement s = c.prepareStatement(sql))
	{
	    s.setString(1, value);
	    try (ResultSet r = s.executeQuery())
	    {
		// A count query always yields one row, so next() is not checked.
		r.next();
		return r.getLong(1);
	    }
	}
    }

    public static String run()
    {
	// The first 8 characters of a random UUID are hex digits.
	return UUID.randomUUID().toString().substring(0, 8);
    }

    static int code(DSAInterface store, ObservationContainerListDTO list)
    {
	// Asserts that the store rejects the list and returns the fault code.
	return assertThrows(DSAException.class, () -> store.persistObservationContainerList(list)).getFaultInfo().getCode();
    }

    @Test
    public void persistReadRemove() throws Exception
    {
	R2Core core = new R2Core(URL);
	// a second store of the same database uses the same factory and connection pool
	assertSame(core.getEntityManager().getEntityManagerFactory(), new R2Core(URL).getEntityManager().getEntityManagerFactory());
	String run = run();
	// Lower bound for the datetime queries, set a minute back so the stored rows fall after it.
	Timestamp before = new Timestamp(System.currentTimeMillis() - 60000);
	assertEquals(DSAPersistCategory.persist, core.persistObservationContainerList(sample(run)));

	// Looks up by a freshly parsed sample rather than the stored object, so matching goes by
	// content.
	ObservationContainerListDTO read = core.getObservationContainerList(sample(run).getObservationContainers().get(0));
	ObservationContainerDTO cont = read.getObservationContainers().get(0);
	assertEquals("P-" + run, cont.getPersons().get(0).getPersonID());
	assertEquals("lab-" + run, cont.getRawData().getIdentifier());
	assertEquals("13.5", find(cont.getValues(), "hb"));
	assertEquals("SN-1", find(cont.getValues(), "serial"));
	assertTrue(core.getObservationContainerListByDatetime(before.toString()).stream()
		.anyMatch(c -> c.getObservation().getCaseId().equals("case-" + run)));

	core.removeObservationContainerList(sample(run));
	assertTrue(core.getObservationContainerListByDatetime(before.toString()).stream()
		.noneMatch(c -> c.getObservation().getCaseId().equals("case-" + run)));
    }

    @Test
    public void storeRules() throws Exception
    {
	R2Core core = new R2Core(URL);
	String run = run();
	// Deleting the hb reference gives MISSING_DDREF_IN_DTO; deleting the Timestamp gives
	// ILLEGAL_ARGUMENT.
	assertEquals(DSAErrorCode.MISSING_DDREF_IN_DTO, code(core, sample(run, "<publicDDReferenceID>lab.hb.RUN</publicDDReferenceID>", "")));
	assertEquals(DSAErrorCode.ILLEGAL_ARGUMENT, code(core, sample(run, "<Timestamp>2020-01-01T10:00:00</Timestamp>", "")));
	// the failed messages leave nothing behind that the next one trips over
	core.persistObservationContainerList(sample(run));
	// the same person with another DD reference
	assertEquals(DSAErrorCode.NO_MATCHING_DTO, code(core, sample(run, "case-RUN", "case-RUN-b", "common.person.patient.RUN", "common.person.other.RUN")));
	// a second value of the source entity in the same process
	ObservationContainerListDTO second = sample(run, "case-RUN", "case-RUN-b", "SN-1", "SN-2", "2020-01-01", "2020-01-02", "lab-RUN", "lab-RUN-b");
	// Changing case, serial, date and raw data makes the second stored source value SN-2.
	core.persistObservationContainerList(second);
	assertEquals("SN-2", storedValue(core, second, "serial"));
	// another observation of the same raw data reuses its row
	core.persistObservationContainerList(sample(run, "case-RUN", "case-RUN-c"));
	// Case -c keeps raw data lab-run, so exactly one row may exist.
	assertEquals(1, count("select count(*) from raw_data where identifier = ?", "lab-" + run));
    }

    @Test
    public void removeByCaseWithoutObservationId() throws Exception
    {
	R2Core core = new R2Core(URL);
	String run = run();
	Timestamp before = new Timestamp(System.currentTimeMillis() - 60000);
	core.persistObservationContainerList(sample(run));
	// A second observation, obs-2, of the same case, with its own raw data.
	core.persistObservationContainerList(sample(run, "obs-1", "obs-2", "lab-RUN", "lab-RUN-b"));
	assertEquals(2, core.getObservationContainerListByDatetime(before.toString()).stream()
		.filter(c -> c.getObservation().getCaseId().equals("case-" + run)).count());

	// With the ObservationID element removed, the case alone selects both observations for
	// removal.
	core.removeObservationContainerList(sample(run, "<ObservationID>obs-1</ObservationID>", ""));
	assertTrue(core.getObservationContainerListByDatetime(before.toString()).stream()
		.noneMatch(c -> c.getObservation().getCaseId().equals("case-" + run)));
    }
}
