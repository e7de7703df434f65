/*
 * Exercises DAOMongoImpl end to end against an in-memory MongoDB-protocol server started once for
 * the class. Its port and database name reach the DAO through the system properties
 * ttp.gpas.db.uri and ttp.gpas.db.name, set before any test runs. Domains are built by the domain
 * helper: ModelFactoryImpl creates the model, the DAO stores it and reads it back. Tests then
 * insert pseudonym pairs and check lookups, insert rules, pagination, expiry, anonym counts and
 * statistics. Since data lives as long as the server, each test picks its own domain names, and
 * only the statistics test adds statistics.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.evrinor.dalsavik.ganimed.ttp.psn.config.DomainConfig;
import org.evrinor.dalsavik.ganimed.ttp.psn.config.PSNField;
import org.evrinor.dalsavik.ganimed.ttp.psn.config.PaginationConfig;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.Domain;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.PSN;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model.DomainModel;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model.ModelFactoryImpl;
import org.evrinor.dalsavik.ganimed.ttp.psn.dto.DomainInDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.enums.InsertPairError;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InsertPairException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.PSNNotFoundException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownDomainException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownValueException;
import org.evrinor.dalsavik.ganimed.ttp.psn.utils.PSNExpirationDate;
import org.evrinor.dalsavik.ttp.dto.ExpirationPropertiesDTO;
import org.evrinor.dalsavik.ttp.dto.StatisticDTO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the DAO as the pseudonym service does, against an in-process MongoDB-protocol server. The
 * plug-in keeps one client per JVM, so all tests share one server; each test uses its own domains.
 */
class DAOMongoImplTest {

    private static MongoServer server;

    private final ModelFactoryImpl factory = new ModelFactoryImpl();

    private final DAOMongoImpl dao = new DAOMongoImpl();

    @BeforeAll
    static void startServer() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port, read back on the next line to build the URI.
        server.bind("127.0.0.1", 0);
        // These must be set before a test's DAO first connects, so they are set once here before
        // any test.
        System.setProperty("ttp.gpas.db.uri", "mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        System.setProperty("ttp.gpas.db.name", "gpas_test");
    }

    @AfterAll
    static void stopServer() {
        // Stops the server and drops all data at the end of the class.
        server.shutdownNow();
    }

    /**
     * Every domain gets the label name plus " label" and the pseudonym prefix "P_"; a null period
     * means no valid duration. The stored domain is read back by name and returned, so tests work
     * on what the DAO persisted rather than on the built object.
     */
    private Domain domain(String name, boolean multiPsn, Period validDuration, Domain... parents) throws Exception {
        final DomainInDTO dto = new DomainInDTO();
        dto.setName(name);
        dto.setLabel(name + " label");
        final DomainConfig config = new DomainConfig();
        config.setMultiPsnDomain(multiPsn);
        config.setPsnPrefix("P_");
        dto.setConfig(config);
        dto.setExpirationProperties(new ExpirationPropertiesDTO(null, validDuration));
        dao.addDomain(factory.createDomain(dto, List.of(parents)), List.of(parents));
        return dao.getDomainObject(name);
    }

    /**
     * Sorting makes assertions independent of the order the store returns domains in.
     */
    private static List<String> names(List<Domain> domains) {
        return domains.stream().map(Domain::getName).sorted().toList();
    }

    @Test
    void domainsWithParentsAreAddedUpdatedListedAndDeleted() throws Exception {
        final Domain parent = domain("d_parent", false, null);
        final DomainModel child = (DomainModel) domain("d_child", true, Period.ofDays(30), parent);

        // containsAll rather than equality, because domains from other tests may sit in the shared
        // server.
        assertTrue(names(dao.listDomains()).containsAll(List.of("d_parent", "d_child")));
        assertEquals(List.of("d_parent"), names(child.getParents()));
        assertEquals(List.of("d_child"), names(((DomainModel) parent).getChildren()));
        assertTrue(child.getConfig().isMultiPsnDomain());
        assertEquals("P_", child.getConfig().getPsnPrefix());
        assertEquals(Period.ofDays(30), child.getExpirationPropertiesObject().getValidDuration());

        child.setLabel("changed");
        // With the parent in the last list, the re-read child has no parents afterwards.
        dao.updateDomain(child, List.of(), List.of(parent));
        final DomainModel updated = (DomainModel) dao.getDomainObject("d_child");
        assertEquals("changed", updated.getLabel());
        assertTrue(updated.getParents().isEmpty());
        // the same update again changes nothing, but the domain exists
        dao.updateDomain(updated, List.of(), List.of());
        final DomainInDTO unknown = new DomainInDTO();
        unknown.setName("d_unknown");
        // A domain that was never added cannot be updated and raises a RuntimeException.
        assertThrows(RuntimeException.class, () -> dao.updateDomain(factory.createDomain(unknown, null), List.of(), List.of()));

        dao.deleteDomain(updated, List.of());
        assertThrows(UnknownDomainException.class, () -> dao.getDomainObject("d_child"));
        assertFalse(names(dao.listDomains()).contains("d_child"));
    }

    @Test
    void pseudonymPairsAreStoredAndFound() throws Exception {
        final Domain domain = domain("pairs", false, null);
        // true means the pair was inserted.
        assertTrue(dao.insertValuePseudonymPair("v1", "P_1", domain, false));
        dao.insertValuePseudonymPairsWithoutCheck(Map.of("v2", "P_2", "w3", "P_3"), domain);
        dao.addPSN(factory.createPSN(domain, "v4", "P_4"));

        assertEquals("P_1", dao.getPSNObjects("v1", domain).getFirst().getPseudonym());
        assertEquals("v2", dao.getPSNObjectForPseudonym(domain, "P_2").getOriginalValue());
        // The prefix "v" matches v1, v2 and v4 but not w3.
        assertEquals(Set.of("v1", "v2", "v4"), Set.copyOf(dao.getAllPSNObjectsForValuePrefix(domain, "v").stream().map(PSN::getOriginalValue).toList()));
        // Only pseudonyms that exist are returned, so P_9 is left out.
        assertEquals(Set.of("P_1", "P_3"), Set.copyOf(dao.getExistingPSNs(domain, Set.of("P_1", "P_3", "P_9"))));
        assertEquals(2, dao.getPSNObjectsForPSNs(domain, Set.of("P_1", "P_2")).size());
        // v1 and w3 are found, x is not, giving 2.
        assertEquals(2, dao.getPSNObjectsForValues(domain, Set.of("v1", "w3", "x")).size());
        // Four pairs were stored through three different insert paths.
        assertEquals(4, dao.countPseudonymsForDomain(domain));
        assertThrows(UnknownValueException.class, () -> dao.getPSNObjects("nope", domain));
        assertThrows(PSNNotFoundException.class, () -> dao.getPSNObjectForPseudonym(domain, "P_9"));

        dao.deletePSN(dao.getPSNObjects("v1", domain).getFirst());
        // Deleting v1 leaves 3 of the 4 pairs.
        assertEquals(3, dao.getPSNObjectsForDomain(domain).size());
        dao.deleteAllPSNForDomain(domain);
        assertEquals(0, dao.countPseudonymsForDomain(domain));
    }

    @Test
    void insertFollowsTheSingleAndMultiPsnRules() throws Exception {
        final Domain single = domain("rules_single", false, null);
        assertTrue(dao.insertValuePseudonymPair("v1", "P_1", single, false));
        // the same pair again is no error, but nothing is inserted
        assertFalse(dao.insertValuePseudonymPair("v1", "P_1", single, false));
        assertEquals(InsertPairError.DIFFERENT_VALUE_FOR_PSEUDONYM_EXISTS,
                assertThrows(InsertPairException.class, () -> dao.insertValuePseudonymPair("v2", "P_1", single, false)).getError());
        assertEquals(InsertPairError.DIFFERENT_PSEUDONYM_FOR_VALUE_EXISTS,
                assertThrows(InsertPairException.class, () -> dao.insertValuePseudonymPair("v1", "P_2", single, false)).getError());

        final Domain multi = domain("rules_multi", true, null);
        // The last argument true allows several pseudonyms for one value in a multi-PSN domain.
        assertTrue(dao.insertValuePseudonymPair("v1", "P_1", multi, true));
        assertTrue(dao.insertValuePseudonymPair("v1", "P_2", multi, true));
        assertEquals(2, dao.getPSNObjects("v1", multi).size());
        // a pseudonym stored for two values is invalid
        dao.insertValuePseudonymPairsWithoutCheck(Map.of("a", "P_X", "b", "P_X"), multi);
        assertEquals(InsertPairError.PSEUDONYM_INVALID,
                assertThrows(InsertPairException.class, () -> dao.insertValuePseudonymPair("c", "P_X", multi, true)).getError());
    }

    @Test
    void paginationFiltersAndSorts() throws Exception {
        final Domain domain = domain("pages", false, null);
        // LinkedHashMap keeps insertion order for the bulk insert.
        final Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("alpha", "PA1");
        pairs.put("Beta", "PB2");
        pairs.put("gamma", "PG3");
        pairs.put("ALPHABET", "PX4");
        dao.insertValuePseudonymPairsWithoutCheck(pairs, domain);
        final List<Domain> domains = List.of(domain);

        // Case-insensitive contains "alpha" matches alpha and ALPHABET; case-sensitive matches
        // only alpha.
        assertEquals(2, dao.countPSNObjectsForDomains(domains, page(PaginationConfig.MatchMode.CONTAINS, false, true, PSNField.VALUE, "alpha")));
        assertEquals(1, dao.countPSNObjectsForDomains(domains, page(PaginationConfig.MatchMode.CONTAINS, true, true, PSNField.VALUE, "alpha")));
        // Case-insensitive equals "beta" matches Beta; case-sensitive matches nothing.
        assertEquals(1, dao.countPSNObjectsForDomains(domains, page(PaginationConfig.MatchMode.EQUALS, false, true, PSNField.VALUE, "beta")));
        assertEquals(0, dao.countPSNObjectsForDomains(domains, page(PaginationConfig.MatchMode.EQUALS, true, true, PSNField.VALUE, "beta")));
        // As a conjunction, value contains "alpha" and pseudonym contains "px": only ALPHABET with
        // PX4 passes.
        assertEquals(List.of("ALPHABET"), dao.getPSNObjectsForDomains(domains,
                page(PaginationConfig.MatchMode.CONTAINS, false, true, PSNField.VALUE, "alpha", PSNField.PSEUDONYM, "px")).stream().map(PSN::getOriginalValue).toList());
        // As a disjunction, the same two filters match alpha and ALPHABET, giving 2.
        assertEquals(2, dao.countPSNObjectsForDomains(domains,
                page(PaginationConfig.MatchMode.CONTAINS, false, false, PSNField.VALUE, "alpha", PSNField.PSEUDONYM, "px")));

        final PaginationConfig sorted = page(PaginationConfig.MatchMode.CONTAINS, false, true);
        sorted.setSortField(PSNField.PSEUDONYM);
        sorted.setSortIsAscending(false);
        sorted.setFirstEntry(1);
        sorted.setPageSize(2);
        // Descending by pseudonym gives PX4, PG3, PB2, PA1; first entry 1 skips PX4 and page size
        // 2 keeps PG3 and PB2.
        assertEquals(List.of("PG3", "PB2"), dao.getPSNObjectsForDomains(domains, sorted).stream().map(PSN::getPseudonym).toList());
        // The count ignores first entry and page size, so all 4 are counted.
        assertEquals(4, dao.countPSNObjectsForDomains(domains, sorted));
        // a page over two domains: the first entry counts across both
        final Domain second = domain("pages2", false, null);
        dao.insertValuePseudonymPair("delta", "PD5", second, false);
        sorted.setFirstEntry(3);
        // Sorting applies within each domain and domains follow in list order: pages holds entries
        // 0 to 3 (PX4, PG3, PB2, PA1) and pages2 entry 4 (PD5), so entries 3 and 4 are PA1 and
        // PD5.
        assertEquals(List.of("PA1", "PD5"), dao.getPSNObjectsForDomains(List.of(domain, second), sorted).stream().map(PSN::getPseudonym).toList());
        // With no start given, the first two pseudonyms in ascending order, PA1 and PB2, are
        // returned.
        assertEquals(List.of("PA1", "PB2"), dao.getPseudonymsForDomainPaginated(domain, 2, null));
        // The expected list fits values ordered with upper case first (ALPHABET, Beta, alpha,
        // gamma) and read from alpha on, with room for 5.
        assertEquals(List.of("alpha", "gamma"), dao.getPSNObjectsForDomainPaginated(domain, 5, "alpha").stream().map(PSN::getOriginalValue).toList());
    }

    /**
     * filter alternates a PSNField and its text; an odd count fails with
     * ArrayIndexOutOfBoundsException, and wrong types fail the casts.
     */
    private static PaginationConfig page(PaginationConfig.MatchMode mode, boolean caseSensitive, boolean conjunction, Object... filter) {
        final PaginationConfig config = new PaginationConfig();
        config.setMatchMode(mode);
        config.setFilterIsCaseSensitive(caseSensitive);
        config.setFilterFieldsAreTreatedAsConjunction(conjunction);
        final Map<PSNField, String> map = new EnumMap<>(PSNField.class);
        for (int i = 0; i < filter.length; i += 2) {
            map.put((PSNField) filter[i], (String) filter[i + 1]);
        }
        config.setFilter(map);
        return config;
    }

    @Test
    void expiredPseudonymsAreSelectedAndDeleted() throws Exception {
        // The test treats the encoded date as a day count, adding 30 for the 30-day period below.
        final short today = PSNExpirationDate.getEncodedDateFrom(new Date(), null);
        final Domain expiring = domain("exp_period", false, Period.ofDays(30));
        dao.addPSN(factory.createPSN(expiring, "v1", "P_1"));
        final Domain endsToday = domain("exp_today", false, null);
        dao.insertValuePseudonymPair("w1", "P_W1", endsToday, false);

        // With a 30-day period, v1 is not expired today but is at today plus 30.
        assertTrue(dao.selectExpiredPseudonyms(List.of(expiring), List.of(), today, false).isEmpty());
        assertEquals(List.of("v1"), dao.selectExpiredPseudonyms(List.of(expiring), List.of(), (short) (today + 30), false).stream()
                .map(PSN::getOriginalValue).toList());
        assertEquals(1, dao.selectExpiredPseudonyms(List.of(expiring), List.of(), (short) (today + 31), true).size());
        // With both domains in the second list at today, only w1 from exp_today is selected; v1 of
        // the 30-day domain is not.
        final List<PSN> expired = dao.selectExpiredPseudonyms(List.of(), List.of(expiring, endsToday), today, false);
        assertEquals(List.of("w1"), expired.stream().map(PSN::getOriginalValue).toList());

        dao.deletePseudonyms(expired);
        assertEquals(0, dao.countPseudonymsForDomain(endsToday));
        // a pseudonym whose day has passed is no longer found
        dao.updatePseudonymExpirationDate(dao.getPSNObjects("v1", expiring).getFirst(), (short) (today - 1));
        assertThrows(UnknownValueException.class, () -> dao.getPSNObjects("v1", expiring));
    }

    @Test
    void anonymisedEntriesAreCountedPerDomain() throws Exception {
        final Domain counted = domain("anon_a", false, null);
        final Domain other = domain("anon_b", false, null);
        // Checked before the anonymisation domain exists, so the count is 0.
        assertEquals(0, dao.countAnonymsForDomain(counted));
        final Domain anonymisation = domain("internal_anonymisation_domain", false, null);
        // Only values starting with the domain name followed by "_#*#_" count: two for anon_a;
        // anon_a_x_3 and anon_b count nothing.
        dao.insertValuePseudonymPairsWithoutCheck(Map.of("anon_a_#*#_1", "X1", "anon_a_#*#_2", "X2", "anon_a_x_3", "X3"), anonymisation);

        assertEquals(Map.of("anon_a", 2L, "anon_b", 0L), dao.countAnonymsForDomains(List.of(counted, other)));
    }

    @Test
    void statisticsAreAddedAndRead() {
        final Date first = date(1);
        final Date second = date(2);
        final Date third = date(3);
        // Added out of date order to show that first and latest go by entry date, not by insert
        // order.
        dao.addStat(factory.createStatistic(new StatisticDTO(second, Map.of("psns", 20L))));
        dao.addStat(factory.createStatistic(new StatisticDTO(first, Map.of("psns", 10L))));
        dao.addStat(factory.createStatistic(new StatisticDTO(third, Map.of("psns", 30L, "domains", 3L))));

        assertEquals(first, dao.getFirstStat().getEntrydate());
        assertEquals(Map.of("psns", 30L, "domains", 3L), dao.getLatestStat().getMappedStatValue());
        // Only the middle date is returned, so both bounds are exclusive.
        assertEquals(List.of(second), dao.getStatsFromTo(first, third).stream().map(s -> s.getEntrydate()).toList());
        // 3 holds because no other test adds statistics to the shared server.
        assertEquals(3, dao.getAllStats().size());
    }

    private static Date date(int day) {
        // Same time of day on consecutive days of one month, in the system zone.
        return Date.from(LocalDateTime.of(2024, 3, day, 12, 30, 15).atZone(ZoneId.systemDefault()).toInstant());
    }
}
