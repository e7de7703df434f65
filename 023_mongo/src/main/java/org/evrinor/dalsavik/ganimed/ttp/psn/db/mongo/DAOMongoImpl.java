/*
 * Stores pseudonym entries, domains, parent-child domain links and statistics in MongoDB through
 * the reactive driver, blocking on every publisher so each method returns synchronously. Each
 * domain's pseudonyms live in their own collection, whose name is derived from the domain name;
 * getPsnCollection resolves it and creates the collection on first use. Domain documents are keyed
 * by name in "domains", and links in "domain_parents" are turned into Domain objects through
 * getChildrenForDomain and getParentsForDomain, which are passed to each DomainModel. Small
 * helpers (findMany, findOne, countOnCollection, insertOne, updateOne) wrap the blocking calls,
 * and most read methods pass their results through doubleCheckNonExpiredPSNs. Two synchronized
 * caches are shared by all calls and must be cleared whenever a domain's collection is dropped.
 */
package org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo;

import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.InsertOneResult;
import com.mongodb.client.result.UpdateResult;
import com.mongodb.reactivestreams.client.FindPublisher;
import com.mongodb.reactivestreams.client.MongoCollection;
import com.mongodb.reactivestreams.client.MongoDatabase;

import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.evrinor.dalsavik.ganimed.ttp.psn.config.PSNField;
import org.evrinor.dalsavik.ganimed.ttp.psn.config.PaginationConfig;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.DAO;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.Domain;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.ModelFactory;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.PSN;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.Statistic;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model.ConvertUtils;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model.DomainModel;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model.ModelFactoryImpl;
import org.evrinor.dalsavik.ganimed.ttp.psn.db.mongo.model.StatisticModel;
import org.evrinor.dalsavik.ganimed.ttp.psn.enums.InsertPairError;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InsertPairException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidPSNException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.InvalidParameterException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.PSNNotFoundException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownDomainException;
import org.evrinor.dalsavik.ganimed.ttp.psn.exceptions.UnknownValueException;
import org.reactivestreams.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Jakarta EJB singleton created eagerly at startup, so one instance and its two caches serve all
 * callers.
 */
@Singleton
@Startup
public class DAOMongoImpl implements DAO {

	private static final Logger LOGGER = LoggerFactory.getLogger(DAOMongoImpl.class);

	private static final String COLLECTION_DOMAINS = "domains";
	private static final String COLLECTION_DOMAIN_PARENTS = "domain_parents";
	private static final String COLLLECTION_STATISTICS = "statistics";
	private static final String ANONYMISATION_DOMAIN = "internal_anonymisation_domain";
	/**
	 * Replacements run in order, so "my system$" becomes "my_system$", then "my_systemX$", then
	 * "#" replaces "$", giving "psn__my_systemX#".
	 */
	private static final UnaryOperator<String> COLLECTION_NAME_FUNC = n -> "psn__" + n.replace(" ", "_").replace("system", "systemX").replace("$", "#");

	/**
	 * Maps a domain name to its collection name; entries are removed when the collection is
	 * dropped. The synchronized wrapper makes each single call atomic, not sequences of calls.
	 */
	private final Map<String, String> domainNameToCollectionNameCache = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Collection names already known to exist, letting getPsnCollection skip listing all
	 * collections on the database.
	 */
	private final Set<String> existingCollections = Collections.synchronizedSet(new HashSet<>());

	@Override
	public List<Domain> listDomains() {
		// DomainModel's constructor throws checked exceptions, which a Function cannot, so they
		// are rethrown unchecked and abort the whole listing.
		return findMany(Filters.empty(), document -> {
					try {
						return new DomainModel(document, this::getChildrenForDomain, this::getParentsForDomain);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				},
				getDomainCollection());
	}

	@Override
	public List<PSN> getPSNObjects(String value, Domain domain) throws UnknownValueException {
		// Looks up the value in the domain's own collection under the key ModelFactoryImpl
		// supplies for that domain.
		final List<PSN> psnsFromDb = findManyPsns(Filters.eq(ModelFactoryImpl.getOriginalValueKey(domain), value), domain);
		final List<PSN> result = doubleCheckNonExpiredPSNs(ModelFactory.toInterface(psnsFromDb));
		// Both no stored entry and entries dropped by doubleCheckNonExpiredPSNs end in
		// UnknownValueException.
		if (result == null || result.isEmpty()) {
			final String message = "value " + value + " for domain " + domain.getName() + " not found";
			LOGGER.debug(message);
			throw new UnknownValueException(message);
		}
		return result;
	}

	@Override
	public Domain getDomainObject(final String domainName) throws UnknownDomainException {
		// Every call reads the domain from the database, with no caching of Domain objects.
		return getDomainObjectFromDB(domainName);
	}

	@Override
	public void addPSN(PSN psn) {
		try {
			// The domain is reloaded by name because the document conversion needs it; an unknown
			// domain surfaces as an unchecked exception.
			final Domain domain = getDomainObject(psn.getDomainName());
			if (!insertOne(ConvertUtils.toDocument(psn, domain), getPsnCollection(domain))) {
				throw new RuntimeException("could not insert psn " + psn);
			}
		} catch (UnknownDomainException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deletePSN(PSN psn) {
		// Matches value and pseudonym together, so in a multi-PSN domain the value's other
		// pseudonyms stay; deleteOne removes at most one match.
		final var publisher = getPsnCollection(psn.getDomain()).deleteOne(Filters.and(
				Filters.eq(ModelFactoryImpl.getOriginalValueKey(psn.getDomain()), psn.getOriginalValue()),
				Filters.eq("psn", psn.getPseudonym())));
		Mono.from(publisher).block();
	}

	@Override
	public void updatePseudonymExpirationDate(PSN psn, Short newExpirationDate) {
		// Matches on the original value and the pseudonym, so only this entry is changed.
		updateOne(Filters.and(Filters.eq(ModelFactoryImpl.getOriginalValueKey(psn.getDomain()), psn.getOriginalValue()),
						Filters.eq("psn", psn.getPseudonym())),
				Updates.set("expirationDays", newExpirationDate),
				getPsnCollection(psn.getDomain()));
	}

	@Override
	public void deleteAllPSNForDomain(Domain domain) {
		// After the drop both cache entries are cleared, so the next getPsnCollection for this
		// domain checks again and recreates the collection. If the name was never cached, the
		// inner remove returns null and nothing is removed from the set.
		final var publisher = getPsnCollection(domain).drop();
		Mono.from(publisher).block();
		existingCollections.remove(domainNameToCollectionNameCache.remove(domain.getName()));
	}

	@Override
	public List<PSN> selectExpiredPseudonyms(List<Domain> domainsWithExpirationProperties, List<Domain> domainsExpiringToday, Short dateToday, boolean retroactively) {
		List<PSN> psnsToDelete = new ArrayList<>();
		psnsToDelete.addAll(findAllByExpiringToday(domainsWithExpirationProperties, dateToday, retroactively));
		psnsToDelete.addAll(findAllByNullExpirationInDomains(domainsExpiringToday));
		return psnsToDelete;
	}

	@Override
	public void deletePseudonyms(List<PSN> psns) {
		// Groups entries by their Domain so each domain's collection is handled once.
		final Map<Domain, List<PSN>> map = new HashMap<>();
		for (final PSN psn : psns) {
			map.computeIfAbsent(psn.getDomain(), p -> new ArrayList<>());
			map.get(psn.getDomain()).add(psn);
		}
		for (Entry<Domain, List<PSN>> entry : map.entrySet()) {
			final Domain domain = entry.getKey();
			// In a multi-PSN domain a value may have several pseudonyms, so deleting by value
			// alone would also remove pseudonyms not in the list; each entry is therefore deleted
			// by value and pseudonym.
			if (domain.getConfig().isMultiPsnDomain()) {
				for (PSN psn : entry.getValue()) {
					deletePSN(psn);
				}
			} else {
				// Single-PSN domains hold one entry per value, so one deleteMany with an $in over
				// all values removes the group in a single round trip.
				final var publisher = getPsnCollection(domain).deleteMany(
						Filters.in(ModelFactoryImpl.getOriginalValueKey(domain), entry.getValue().stream().map(PSN::getOriginalValue).toList()));
				Mono.from(publisher).block();
			}
		}
	}

	@Override
	public PSN getPSNObjectForPseudonym(final Domain domain, final String pseudonym) throws PSNNotFoundException, InvalidPSNException {
		// Entries are filtered by doubleCheckNonExpiredPSNs before counting; exactly one gives the
		// result, none gives PSNNotFoundException, and two or more give InvalidPSNException.
		final List<PSN> psnsFromDb = findManyPsns(Filters.eq("psn", pseudonym), domain);
		final List<PSN> psns = doubleCheckNonExpiredPSNs(ModelFactory.toInterface(psnsFromDb));
		if (psns.size() == 1) {
			return psns.getFirst();
		}
		String message;
		if (psns.isEmpty()) {
			message = "value for pseudonym " + pseudonym + " not found within domain " + domain.getName();
			LOGGER.debug(message);
			throw new PSNNotFoundException(message);
		}
		message = "found multiple values for pseudonym " + pseudonym + " within domain " + domain.getName() + " - could be a jpa-caching problem";
		LOGGER.error(message);
		throw new InvalidPSNException(message);
	}

	@Override
	public List<PSN> getPSNObjectsForPSNs(Domain domain, Set<String> psns) {
		final List<PSN> psnsFromDb = findManyPsns(Filters.in("psn", psns), domain);
		return doubleCheckNonExpiredPSNs(ModelFactory.toInterface(psnsFromDb));
	}

	@Override
	public List<PSN> getPSNObjectsForValues(Domain domain, Set<String> values) {
		final List<PSN> psnsFromDb = findManyPsns(Filters.in(ModelFactoryImpl.getOriginalValueKey(domain), values), domain);
		return doubleCheckNonExpiredPSNs(ModelFactory.toInterface(psnsFromDb));
	}

	@Override
	public List<PSN> getAllPSNObjectsForValuePrefix(final Domain domain, final String valuePrefix) {
		// Pattern.quote wraps the prefix in \Q...\E, so a prefix "a.b" yields "^\Qa.b\E.*" and its
		// dot matches only a literal dot. Unlike the other lookups, this result is not passed
		// through doubleCheckNonExpiredPSNs.
		return findManyPsns(Filters.regex(ModelFactoryImpl.getOriginalValueKey(domain), "^" + Pattern.quote(valuePrefix) + ".*"), domain);
	}

	@Override
	public boolean insertValuePseudonymPair(String value, String pseudonym, Domain domain, boolean multiPSN) throws InsertPairException {
		boolean insertDone = false;
		try {
			final PSN psn = getPSNObjectForPseudonym(domain, pseudonym);
			if (!value.equals(psn.getOriginalValue())) {
				final String message = "pseudonym " + pseudonym + " already exists within domain " + domain.getName() + ", but for another value";
				LOGGER.debug(message);
				throw new InsertPairException(message, value, pseudonym, domain.getName(), InsertPairError.DIFFERENT_VALUE_FOR_PSEUDONYM_EXISTS);
			}
		} catch (PSNNotFoundException e) {
			// For a single-PSN domain, a value that already has any pseudonym is rejected before
			// the insert; for example, value "v" stored as "p1" rejects the pair ("v", "p2").
			if (!multiPSN) {
				// wenn multipsn, dann soll noch eins angelegt werden
				final List<PSN> psns = getPSNObjectsForValues(domain, Collections.singleton(value));
				if (!psns.isEmpty()) {
					final String message = "a different pseudonym for value " + value + " already exists within single-PSN-domain " + domain.getName();
					LOGGER.error(message);
					throw new InsertPairException(message, value, pseudonym, domain.getName(), InsertPairError.DIFFERENT_PSEUDONYM_FOR_VALUE_EXISTS);
				}
			}
			insertDone = insertOne(ConvertUtils.toDocument(value, pseudonym, domain), getPsnCollection(domain));
		} catch (InvalidPSNException e) {
			throw new InsertPairException(pseudonym + " is not a valid pseudonym for domain " + domain.getName(), value, pseudonym, domain.getName(), InsertPairError.PSEUDONYM_INVALID);
		}
		return insertDone;
	}

	@Override
	public void insertValuePseudonymPairsWithoutCheck(final Map<String, String> psnPairs, Domain domain) {
		final List<Document> docs = new ArrayList<>();
		for (Entry<String, String> entry : psnPairs.entrySet()) {
			docs.add(ConvertUtils.toDocument(entry.getKey(), entry.getValue(), domain));
		}
		final var publisher = getPsnCollection(domain).insertMany(docs);
		Mono.from(publisher).block();
	}

	@Override
	public void addDomain(Domain domain, List<Domain> parents) {
		// Parent links are written only when the domain document itself was inserted, and each
		// link is skipped if it already exists, so repeated parents create one link.
		if (!insertOne(ConvertUtils.toDocument(domain), getDomainCollection())) {
			LOGGER.error("could not insert domain {}", domain);
		} else if (parents != null) {
			for (Domain parent : parents) {
				if (!parentDomainRelationExists(parent.getName(), domain.getName())) {
					insertOne(ConvertUtils.toDocument(parent.getName(), domain.getName()), getParentDomainCollection());
				}
			}
		}
	}

	@Override
	public void updateDomain(Domain domain, List<Domain> parents, List<Domain> oldParents) {
		// The domain's name is its _id; a matched count of 0 means no such domain, and the parent
		// links are then left untouched.
		final UpdateResult updateResult = updateOne(Filters.eq("_id", domain.getName()), ConvertUtils.toUpdateBson(domain), getDomainCollection());
		if (updateResult == null || updateResult.getMatchedCount() == 0) {
			throw new RuntimeException("domain " + domain.getName() + " does not exist");
		}
		// New links are added before old ones are removed, so a parent listed in both parents and
		// oldParents ends without a link.
		for (Domain parent : parents) {
			if (!parentDomainRelationExists(parent.getName(), domain.getName())) {
				insertOne(ConvertUtils.toDocument(parent.getName(), domain.getName()), getParentDomainCollection());
			}
		}
		for (Domain oldParent : oldParents) {
			Publisher<DeleteResult> publisher = getParentDomainCollection()
					.deleteOne(Filters.and(Filters.eq("domain", domain.getName()), Filters.eq("parentDomain", oldParent.getName())));
			Mono.from(publisher).block();
		}
	}

	@Override
	public long countPseudonymsForDomain(Domain domain) {
		// A null count from the blocking call is reported as 0.
		final Long count = countOnCollection(Filters.empty(), getPsnCollection(domain));
		return count == null ? 0 : count;
	}

	@Override
	public Map<String, Long> countPseudonymsForDomains(List<Domain> domains) {
		return createCountMap(domains, this::countPseudonymsForDomain);
	}

	@Override
	public long countAnonymsForDomain(Domain domain) {
		// Counts entries of domain "internal_anonymisation_domain" (stored in its psn__ collection)
		// whose value starts with the domain name followed by "_#*#_". The name is quoted and the
		// "*" is escaped, so both match literally from the start of the value. Without that domain
		// there is nothing to count.
		final Domain anonymisationDomain;
		try {
			anonymisationDomain = getDomainObject(ANONYMISATION_DOMAIN);
		} catch (UnknownDomainException e) {
			return 0;
		}
		// For domain "d1" the pattern is "^\Qd1\E_#\*#_.*".
		final Long count = countOnCollection(Filters.regex(ModelFactoryImpl.getOriginalValueKey(anonymisationDomain), "^" + Pattern.quote(domain.getName()) + "_#*#_".replace("*", "\\*") + ".*"),
				getPsnCollection(anonymisationDomain));
		return count == null ? 0 : count;
	}

	@Override
	public Map<String, Long> countAnonymsForDomains(List<Domain> domains) {
		return createCountMap(domains, this::countAnonymsForDomain);
	}

	/**
	 * Keyed by domain name, so two domains with the same name keep only the later count.
	 */
	private Map<String, Long> createCountMap(List<Domain> domains, ToLongFunction<Domain> countForDomainFunc) {
		final Map<String, Long> result = new HashMap<>();
		for (final Domain domain : domains) {
			result.put(domain.getName(), countForDomainFunc.applyAsLong(domain));
		}
		return result;
	}

	@Override
	public void deleteDomain(Domain domain, List<Domain> parents) {
		// Removes links where the domain is child or parent, then the domain document, then its
		// pseudonym collection, and finally clears both caches so a later domain of the same name
		// starts from a new collection.
		Mono.from(getParentDomainCollection().deleteMany(Filters.or(Filters.eq("domain", domain.getName()), Filters.eq("parentDomain", domain.getName())))).block();
		Mono.from(getDomainCollection().deleteMany(Filters.eq("_id", domain.getName()))).block();
		Mono.from(getPsnCollection(domain).drop()).block();
		existingCollections.remove(domainNameToCollectionNameCache.remove(domain.getName()));
	}

	@Override
	public List<PSN> getPSNObjectsForDomain(Domain domain) {
		final List<PSN> result = findManyPsns(Filters.empty(), domain);
		return doubleCheckNonExpiredPSNs(ModelFactory.toInterface(result));
	}

	@Override
	public long countPSNObjectsForDomains(final List<Domain> domainEntities, final PaginationConfig config) {
		// Sums each domain's full match count under the page filter; the page window does not cap
		// this total.
		if (domainEntities == null || domainEntities.isEmpty()) {
			return 0;
		}
		return domainEntities.stream().mapToLong(domain -> countPSNObjectsForDomainPaginated(domain, config)).sum();
	}

	@Override
	public List<PSN> getPSNObjectsForDomains(final List<Domain> domainEntities, final PaginationConfig config) {
		// Each domain's entries are sorted within that domain and concatenated in the order of
		// domainEntities, so ordering holds only inside each domain's block.
		final List<PSN> result = new ArrayList<>();
		for (final Domain domain : domainEntities) {
			result.addAll(getPSNObjectsForDomainPaginated(domain, config));
		}
		// With firstEntry 10, pageSize 5 and 30 collected entries, from is 10 and to is 15; a
		// firstEntry past the end gives an empty page. Expired entries are removed after slicing,
		// so a page may be shorter than pageSize.
		final int from = Math.min(config.getFirstEntry(), result.size());
		final int to = config.getPageSize() == 0 ? result.size() : Math.min(from + config.getPageSize(), result.size());
		return doubleCheckNonExpiredPSNs(new ArrayList<>(result.subList(from, to)));
	}

	@Override
	public List<PSN> getPSNObjectsForDomainPaginated(Domain domain, int maxResults, String startAfterOrigValue) {
		// gte includes the start value itself despite the parameter name; entries come sorted by
		// value and capped at maxResults, and are not passed through doubleCheckNonExpiredPSNs.
		FindPublisher<Document> findPublisher = getPsnCollection(domain).find(Filters.gte(ModelFactoryImpl.getOriginalValueKey(domain), startAfterOrigValue))
				.sort(Sorts.ascending(ModelFactoryImpl.getOriginalValueKey(domain))).limit(maxResults);
		return findMany(findPublisher, document -> ConvertUtils.toPsn(document, domain));
	}

	@Override
	public List<String> getPseudonymsForDomainPaginated(final Domain domain, final int maxResults, final String startAfterPseudonym) {
		FindPublisher<Document> findPublisher;
		// A null start reads from the first pseudonym; otherwise the start pseudonym itself is
		// included because of gte.
		if (startAfterPseudonym == null) {
			findPublisher = getPsnCollection(domain).find();
		} else {
			findPublisher = getPsnCollection(domain).find(Filters.gte("psn", startAfterPseudonym));
		}
		return findMany(findPublisher.sort(Sorts.ascending("psn")).limit(maxResults), ConvertUtils::toPsnString);
	}

	@Override
	public List<String> getExistingPSNs(Domain domain, Set<String> psns) {
		// Returns the subset of the given pseudonyms that are stored in the domain, as plain
		// strings.
		return findMany(Filters.in("psn", psns), ConvertUtils::toPsnString, getPsnCollection(domain));
	}

	@Override
	public List<Statistic> getAllStats() {
		return findMany(Filters.empty(), ConvertUtils::toStatisticModel, getStatsCollection());
	}

	@Override
	public List<Statistic> getStatsFromTo(final Date from, final Date to) {
		// Both bounds are strict, so stats stamped exactly at from or to are excluded. Dates are
		// compared as the strings ConvertUtils.toStringDT produces, so the order depends on that
		// format.
		return findMany(Filters.and(Filters.gt("entryDate", ConvertUtils.toStringDT(from)), Filters.lt("entryDate", ConvertUtils.toStringDT(to))),
				ConvertUtils::toStatisticModel, getStatsCollection());
	}

	@Override
	public void addStat(final Statistic stat) {
		final var resultPublisher = getStatsCollection().insertOne(ConvertUtils.toDocument(stat));
		Mono.from(resultPublisher).block();
	}

	@Override
	public Statistic getFirstStat() {
		// Earliest and latest are taken by sorting on entryDate and keeping one document; an empty
		// collection gives null.
		return findOneStat(Sorts.ascending("entryDate"));
	}

	@Override
	public Statistic getLatestStat() {
		return findOneStat(Sorts.descending("entryDate"));
	}

	private UpdateResult updateOne(final Bson filter, final Bson updateSet, final MongoCollection<Document> collection) {
		final var publisher = collection.updateOne(filter, updateSet);
		// block may return null, which callers treat as "nothing matched".
		return Mono.from(publisher).block();
	}

	private StatisticModel findOneStat(final Bson sorting) {
		// limit(1) with first() fetches only the top document under the given sort.
		final var publisher = getStatsCollection().find().sort(sorting).limit(1).first();
		final Document document = Mono.from(publisher).block();
		if (document == null) {
			return null;
		}
		return ConvertUtils.toStatisticModel(document);
	}

	private MongoCollection<Document> getStatsCollection() {
		return getDatabase().getCollection(COLLLECTION_STATISTICS);
	}

	private List<PSN> getPSNObjectsForDomainPaginated(Domain domain, PaginationConfig config) {
		// Each domain gives at most the entries up to the end of the page; getPSNObjectsForDomains
		// cuts the page out of all domains' entries together. Page size 0 means no limit.
		final FindPublisher<Document> findPublisher = getPsnCollection(domain).find(generateWhereForPSNs(domain, config))
				.sort(generateSortExpressionForPSNs(config.getSortField(), config.isSortIsAscending(), domain))
				.limit(config.getPageSize() == 0 ? 0 : config.getFirstEntry() + config.getPageSize());
		return findMany(findPublisher, document -> ConvertUtils.toPsn(document, domain));
	}

	private Long countPSNObjectsForDomainPaginated(Domain domain, PaginationConfig config) {
		// Uses the same filter as the page query but no limit, giving the total number of matches
		// in the domain.
		return countOnCollection(generateWhereForPSNs(domain, config), getPsnCollection(domain));
	}

	/**
	 * A null domain gives an empty filter that matches everything. Otherwise filter entries are
	 * folded left to right in the map's iteration order, with AND when fields are a conjunction
	 * and OR otherwise, e.g. VALUE "ab" and PSEUDONYM "x" without conjunction become
	 * or(valueFilter, psnFilter).
	 */
	private Bson generateWhereForPSNs(final Domain domain, final PaginationConfig config) {
		if (domain == null) {
			return Filters.empty();
		}
		Bson filter = null;
		if (!config.getFilter().isEmpty()) {
			final boolean asConjunction = config.isFilterFieldsAreTreatedAsConjunction();
			final boolean caseSensitive = config.isFilterIsCaseSensitive();
			Bson p;
			for (Entry<PSNField, String> entry : config.getFilter().entrySet()) {
				switch (entry.getKey()) {
				case VALUE:
					p = generateFilter(ModelFactoryImpl.getOriginalValueKey(domain), entry.getValue(), caseSensitive, config.getMatchMode());
					if (asConjunction) {
						filter = filter != null ? Filters.and(filter, p) : p;
					} else {
						filter = filter != null ? Filters.or(filter, p) : p;
					}
					break;
				case PSEUDONYM:
					p = generateFilter("psn", entry.getValue(), caseSensitive, config.getMatchMode());
					if (asConjunction) {
						filter = filter != null ? Filters.and(filter, p) : p;
					} else {
						filter = filter != null ? Filters.or(filter, p) : p;
					}
					break;
				case NONE:
					// do nothing
					break;
				default:
					LOGGER.error("unimplemented PSNField '{}' for filter-clause within generateWhereForPSNs()", entry.getKey().name());
					break;
				}
			}
		}
		LOGGER.debug("whereFilter: {}", filter);
		// With no usable filter entries the empty filter matches every document.
		return filter == null ? Filters.empty() : filter;
	}

	private Bson generateFilter(final String field, final String value, final boolean caseSensitive, final PaginationConfig.MatchMode matchMode) {
		// The switch expression must cover every MatchMode constant; a new constant will not
		// compile until a case is added here.
		return switch (matchMode) {
			case CONTAINS -> generateLike(field, value, caseSensitive);
			case EQUALS -> generateEquals(field, value, caseSensitive);
		};
	}

	private Bson generateLike(final String field, final String value, boolean caseSensitive) {
		// The quoted value matches literally anywhere in the field, so "a+b" matches "xa+by" but
		// not "aab".
		final String pattern = ".*" + Pattern.quote(value) + ".*";
		if (caseSensitive) {
			return Filters.regex(field, Pattern.compile(pattern));
		} else {
			return Filters.regex(field, Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
		}
	}

	private Bson generateEquals(final String field, final String value, boolean caseSensitive) {
		if (caseSensitive) {
			return Filters.eq(field, value);
		} else {
			// Case-insensitive equality uses a regex anchored at both ends, so "Abc" matches "abc"
			// but not "abcd".
			return Filters.regex(field, Pattern.compile("^" + Pattern.quote(value) + "$", Pattern.CASE_INSENSITIVE));
		}
	}

	private Bson generateSortExpressionForPSNs(PSNField sortField, final boolean ascending, Domain domain) {
		// An empty document as sort specification means no ordering, so a null or NONE sort field
		// leaves the result order to the server.
		if (sortField == null) {
			return Filters.empty();
		}
		return switch (sortField) {
			case VALUE -> ascending ? Sorts.ascending(ModelFactoryImpl.getOriginalValueKey(domain)) : Sorts.descending(ModelFactoryImpl.getOriginalValueKey(domain));
			case PSEUDONYM -> ascending ? Sorts.ascending("psn") : Sorts.descending("psn");
			case NONE -> Filters.empty();
		};
	}

	private boolean parentDomainRelationExists(final String parentDomainName, final String domainName) {
		final Long count = countOnCollection(Filters.and(Filters.eq("parentDomain", parentDomainName), Filters.eq("domain", domainName)), getParentDomainCollection());
		// A null count is treated as no existing link.
		return count != null && count > 0;
	}

	private Long countOnCollection(final Bson filter, final MongoCollection<Document> collection) {
		final var publisher = collection.countDocuments(filter);
		return Mono.from(publisher).block();
	}

	private MongoCollection<Document> getParentDomainCollection() {
		return getDatabase().getCollection(COLLECTION_DOMAIN_PARENTS, Document.class);
	}

	/**
	 * @return {@code true} if the given {@code document} was inserted
	 */
	private boolean insertOne(final Document document, final MongoCollection<Document> collection) {
		final var resultPublisher = collection.insertOne(document);
		final InsertOneResult result = Mono.from(resultPublisher).block();
		return result != null;
	}

	private MongoCollection<Document> getDomainCollection() {
		return getDatabase().getCollection(COLLECTION_DOMAINS);
	}

	private MongoDatabase getDatabase() {
		return ConnectionManager.getDatabase();
	}

	private Document findOne(final Bson filter, final MongoCollection<Document> collection) {
		// Returns the first matching document, or null when none matches.
		final var resultPublisher = collection.find(filter).first();
		return Mono.from(resultPublisher).block();
	}

	private List<PSN> findManyPsns(final Bson filter, final Domain domain) {
		return findMany(getPsnCollection(domain).find(filter), doc -> ConvertUtils.toPsn(doc, domain));
	}

	private <T> List<T> findMany(final Bson filter, final Function<Document, T> mapper, final MongoCollection<Document> collection) {
		return findMany(collection.find(filter), mapper);
	}

	private <T> List<T> findMany(final FindPublisher<Document> findPublisher, final Function<Document, T> mapper) {
		final List<T> list = new ArrayList<>();
		// doOnNext appends each mapped document as it arrives and blockLast waits for the stream
		// to finish, so the list is complete on return; a mapper exception ends the read and is
		// rethrown from blockLast.
		Flux.from(findPublisher).doOnNext(document -> list.add(mapper.apply(document))).blockLast();
		return list;
	}

	private Domain getDomainObjectFromDB(final String domainName) throws UnknownDomainException {
		// A missing document gives the checked UnknownDomainException; a stored document
		// DomainModel rejects gives an unchecked exception.
		final Document document = findOne(Filters.eq("_id", domainName), getDomainCollection());
		if (document == null) {
			throw new UnknownDomainException("Domain " + domainName + " not found");
		}
		try {
			return new DomainModel(document, this::getChildrenForDomain, this::getParentsForDomain);
		} catch (InvalidParameterException e) {
			throw new RuntimeException("Domain " + domainName + " not valid: " + e.getMessage(), e);
		}
	}

	private List<Domain> getParentsForDomain(final String domainName) {
		// The list holds the parent names read from "parentDomain" in links whose "domain" is
		// domainName.
		List<String> children = findMany(Filters.eq("domain", domainName), document -> document.getString("parentDomain"), getParentDomainCollection());
		return getDomainsForNames(children);
	}

	private List<Domain> getChildrenForDomain(final String domainName) {
		// The list holds the child names read from "domain" in links whose "parentDomain" is
		// domainName.
		List<String> parents = findMany(Filters.eq("parentDomain", domainName), document -> document.getString("domain"), getParentDomainCollection());
		return getDomainsForNames(parents);
	}

	/**
	 * Each name costs one database lookup, and a single name without a domain document fails the
	 * whole list with a RuntimeException.
	 */
	private List<Domain> getDomainsForNames(final List<String> children) {
		List<Domain> domains = new ArrayList<>();
		for (final String child : children) {
			try {
				domains.add(getDomainObject(child));
			} catch (UnknownDomainException e) {
				throw new RuntimeException(e);
			}
		}
		return domains;
	}

	private List<PSN> findAllByNullExpirationInDomains(List<Domain> domainsExpiringToday) {
		final List<PSN> result = new ArrayList<>();
		for (Domain domain : domainsExpiringToday) {
			// Filters.exists with false selects documents that have no expirationDays field.
			result.addAll(findManyPsns(Filters.exists("expirationDays", false), domain));
		}
		return result;
	}

	private List<PSN> findAllByExpiringToday(final List<Domain> domainsWithExpirationProperties, final Short dateToday, final boolean retroactively) {
		final List<PSN> result = new ArrayList<>();
		Bson filter;
		// With dateToday 100, retroactively matches 98, 99 and 100, picking up days that were
		// missed, while the other branch matches only 100.
		if (retroactively) {
			filter = Filters.lte("expirationDays", dateToday);
		} else {
			filter = Filters.eq("expirationDays", dateToday);
		}
		for (Domain domain : domainsWithExpirationProperties) {
			result.addAll(findManyPsns(filter, domain));
		}
		return result;
	}

	private MongoCollection<Document> getPsnCollection(Domain domain) {
		// computeIfAbsent and get are two separate calls on the synchronized map; the name
		// function is deterministic, so both calls see the same name.
		domainNameToCollectionNameCache.computeIfAbsent(domain.getName(), COLLECTION_NAME_FUNC);
		final String collectionName = domainNameToCollectionNameCache.get(domain.getName());
		// Fast path: a collection already recorded as existing is returned without asking the
		// server.
		if (existingCollections.contains(collectionName)) {
			return getDatabase().getCollection(collectionName);
		}
		final AtomicBoolean foundCollection = new AtomicBoolean(false);
		// Lists every collection name and sets the flag once any name equals the wanted one; the
		// OR keeps it true for the names that follow.
		Flux.from(getDatabase().listCollectionNames()).doOnNext(name -> foundCollection.set(foundCollection.get() || name.equals(collectionName))).blockLast();
		if (!foundCollection.get()) {
			Mono.from(getDatabase().createCollection(collectionName, new CreateCollectionOptions())).block();
			// Only multi-PSN domains get a hashed index on field "ov", created once together with
			// the collection.
			if (domain.getConfig().isMultiPsnDomain()) {
				Mono.from(getDatabase().getCollection(collectionName).createIndex(Indexes.hashed("ov"))).block();
			}
		}
		// Recorded after creation as well, so later calls take the fast path until the domain's
		// collection is dropped.
		existingCollections.add(collectionName);
		return getDatabase().getCollection(collectionName);
	}

}
