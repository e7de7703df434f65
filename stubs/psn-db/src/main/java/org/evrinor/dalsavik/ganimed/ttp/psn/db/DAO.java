/*
 * Stand-in for the pseudonym service's db layer (an outside product), written for the plug-in 023_mongo.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.evrinor.dalsavik.ganimed.ttp.psn.config.PaginationConfig;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InsertPairException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidPSNException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.PSNNotFoundException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownDomainException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownValueException;
import org.evrinor.dalsavik.ganimed.ttp.psn.utils.PSNExpirationDate;

/**
 * Storage of domains, pseudonyms and statistics, implemented by a storage plug-in.
 */
public interface DAO {

    List<Domain> listDomains();

    List<PSN> getPSNObjects(String value, Domain domain) throws UnknownValueException;

    Domain getDomainObject(String domainName) throws UnknownDomainException;

    void addPSN(PSN psn);

    void deletePSN(PSN psn);

    void updatePseudonymExpirationDate(PSN psn, Short newExpirationDate);

    void deleteAllPSNForDomain(Domain domain);

    List<PSN> selectExpiredPseudonyms(List<Domain> domainsWithExpirationProperties, List<Domain> domainsExpiringToday, Short dateToday,
            boolean retroactively);

    void deletePseudonyms(List<PSN> psns);

    PSN getPSNObjectForPseudonym(Domain domain, String pseudonym) throws PSNNotFoundException, InvalidPSNException;

    List<PSN> getPSNObjectsForPSNs(Domain domain, Set<String> psns);

    List<PSN> getPSNObjectsForValues(Domain domain, Set<String> values);

    List<PSN> getAllPSNObjectsForValuePrefix(Domain domain, String valuePrefix);

    boolean insertValuePseudonymPair(String value, String pseudonym, Domain domain, boolean multiPSN) throws InsertPairException;

    void insertValuePseudonymPairsWithoutCheck(Map<String, String> psnPairs, Domain domain);

    void addDomain(Domain domain, List<Domain> parents);

    void updateDomain(Domain domain, List<Domain> parents, List<Domain> oldParents);

    long countPseudonymsForDomain(Domain domain);

    Map<String, Long> countPseudonymsForDomains(List<Domain> domains);

    long countAnonymsForDomain(Domain domain);

    Map<String, Long> countAnonymsForDomains(List<Domain> domains);

    void deleteDomain(Domain domain, List<Domain> parents);

    List<PSN> getPSNObjectsForDomain(Domain domain);

    long countPSNObjectsForDomains(List<Domain> domains, PaginationConfig config);

    List<PSN> getPSNObjectsForDomains(List<Domain> domains, PaginationConfig config);

    List<PSN> getPSNObjectsForDomainPaginated(Domain domain, int maxResults, String startAfterOrigValue);

    List<String> getPseudonymsForDomainPaginated(Domain domain, int maxResults, String startAfterPseudonym);

    List<String> getExistingPSNs(Domain domain, Set<String> psns);

    List<Statistic> getAllStats();

    List<Statistic> getStatsFromTo(Date from, Date to);

    void addStat(Statistic stat);

    Statistic getFirstStat();

    Statistic getLatestStat();

    /**
     * @return the given pseudonyms without those whose expiration day lies before today
     */
    default List<PSN> doubleCheckNonExpiredPSNs(List<PSN> psns) {
        final Short today = PSNExpirationDate.getEncodedDateFrom(new Date(), null);
        return psns.stream().filter(p -> p.getEncodedExpirationDate() == null || p.getEncodedExpirationDate() >= today).toList();
    }
}
