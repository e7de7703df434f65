/*
 * Stand-in for the pseudonym service (an outside product) as the host of its MongoDB storage plug-in
 * 023_mongo: a short run of the calls the service makes through the plug-in's DAO and ModelFactory.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.example;

import java.time.Period;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.evrinor.dalsavik.ganimed.ttp.psn.config.DomainConfig;
import org.evrinor.dalsavik.ganimed.ttp.psn.config.PSNField;
import org.evrinor.dalsavik.ganimed.ttp.psn.config.PaginationConfig;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.DAO;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.Domain;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.ModelFactory;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.PSN;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.Statistic;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.DAOMongoImpl;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model.ModelFactoryImpl;
import org.evrinor.dalsavik.ganimed.ttp.psn.dto.DomainInDTO;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InsertPairException;
import org.evrinor.dalsavik.ganimed.ttp.psn.utils.PSNExpirationDate;
import org.evrinor.dalsavik.ttp.dto.ExpirationPropertiesDTO;
import org.evrinor.dalsavik.ttp.dto.StatisticDTO;

/**
 * Connects through the plug-in's settings (system properties ttp.gpas.db.uri / ttp.gpas.db.name or
 * the environment variables TTP_GPAS_MONGO_URI / TTP_GPAS_MONGO_DB_NAME). Without a URI it starts an
 * in-process MongoDB-protocol server on a free port of this machine and points the setting at it.
 */
public final class MongoHostExample {

    private MongoHostExample() {
    }

    public static void main(String[] args) throws Exception {
        MongoServer server = null;
        if (System.getProperty("ttp.gpas.db.uri", System.getenv("TTP_GPAS_MONGO_URI")) == null) {
            server = new MongoServer(new MemoryBackend());
            server.bind("127.0.0.1", 0);
            System.setProperty("ttp.gpas.db.uri", "mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        }
        if (System.getProperty("ttp.gpas.db.name", System.getenv("TTP_GPAS_MONGO_DB_NAME")) == null) {
            System.setProperty("ttp.gpas.db.name", "gpas");
        }
        System.out.println("MongoDB: " + System.getProperty("ttp.gpas.db.uri", System.getenv("TTP_GPAS_MONGO_URI")));
        try {
            run(new ModelFactoryImpl(), new DAOMongoImpl());
        } finally {
            if (server != null) {
                server.shutdownNow();
            }
        }
    }

    private static void run(ModelFactory factory, DAO dao) throws Exception {
        final DomainInDTO dto = new DomainInDTO();
        dto.setName("example");
        dto.setLabel("example domain");
        final DomainConfig config = new DomainConfig();
        config.setPsnPrefix("EX_");
        dto.setConfig(config);
        dto.setExpirationProperties(new ExpirationPropertiesDTO(null, Period.ofDays(30)));
        dao.addDomain(factory.createDomain(dto, List.of()), List.of());
        final Domain domain = dao.getDomainObject("example");
        System.out.println("domains: " + dao.listDomains().stream().map(Domain::getName).toList() + ", properties " + domain.getPropertiesString());

        dao.insertValuePseudonymPair("patient-1", "EX_0001", domain, false);
        dao.addPSN(factory.createPSN(domain, "patient-2", "EX_0002"));
        dao.insertValuePseudonymPairsWithoutCheck(Map.of("Patient-3", "EX_0003", "visit-4", "EX_0004"), domain);
        try {
            dao.insertValuePseudonymPair("patient-9", "EX_0001", domain, false);
        } catch (InsertPairException e) {
            System.out.println("insert refused: " + e.getError() + " (" + e.getMessage() + ")");
        }

        System.out.println("patient-1 -> " + dao.getPSNObjects("patient-1", domain).getFirst().getPseudonym());
        System.out.println("EX_0002 -> " + dao.getPSNObjectForPseudonym(domain, "EX_0002").getOriginalValue());
        System.out.println("values with prefix 'patient': " + values(dao.getAllPSNObjectsForValuePrefix(domain, "patient")));
        System.out.println("existing of EX_0003, EX_0042: " + dao.getExistingPSNs(domain, Set.of("EX_0003", "EX_0042")));

        final PaginationConfig page = new PaginationConfig();
        final Map<PSNField, String> filter = new EnumMap<>(PSNField.class);
        filter.put(PSNField.VALUE, "PATIENT");
        page.setFilter(filter);
        page.setSortField(PSNField.PSEUDONYM);
        page.setSortIsAscending(false);
        page.setPageSize(2);
        System.out.println("filter value contains 'PATIENT' (case-insensitive): " + dao.countPSNObjectsForDomains(List.of(domain), page)
                + " entries, first page by pseudonym descending: " + values(dao.getPSNObjectsForDomains(List.of(domain), page)));

        final Short in30Days = PSNExpirationDate.getEncodedDateFrom(null, Period.ofDays(30));
        final List<PSN> expiring = dao.selectExpiredPseudonyms(List.of(domain), List.of(), in30Days, false);
        System.out.println("expiring in 30 days: " + values(expiring));
        dao.deletePseudonyms(expiring);
        System.out.println("pseudonyms left: " + dao.countPseudonymsForDomain(domain));

        final DomainInDTO anonymisation = new DomainInDTO();
        anonymisation.setName("internal_anonymisation_domain");
        dao.addDomain(factory.createDomain(anonymisation, List.of()), List.of());
        dao.insertValuePseudonymPairsWithoutCheck(Map.of("example_#*#_1", "A1", "example_#*#_2", "A2"),
                dao.getDomainObject("internal_anonymisation_domain"));
        System.out.println("anonymised entries of example: " + dao.countAnonymsForDomain(domain));

        dao.addStat(factory.createStatistic(new StatisticDTO(new Date(), dao.countPseudonymsForDomains(List.of(domain)))));
        final Statistic latest = dao.getLatestStat();
        System.out.println("latest statistic: " + latest.getEntrydate() + " " + latest.getMappedStatValue());

        dao.deleteDomain(domain, List.of());
        System.out.println("domains after delete: " + dao.listDomains().stream().map(Domain::getName).toList());
    }

    private static List<String> values(List<PSN> psns) {
        return psns.stream().map(p -> p.getOriginalValue() + "=" + p.getPseudonym()).toList();
    }
}
