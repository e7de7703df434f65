/*
 * Finds, creates and converts data dictionary reference entries, with a static LRU cache of up to
 * 8192 entries in front of the database. findByPublicDDReferenceID checks the cache through
 * lookupDDRefCache, then runs a named query and caches the row it finds.
 * determineDataDictionaryRefCacheEntry builds on that to return an existing entry or persist a new
 * one from a DTO. Cache keys join em.toString() with the public reference id, so each
 * EntityManager sees only the entries it loaded or persisted. Every cache access is synchronized
 * on the class object.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.impl;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.collections.map.LRUMap;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DataDictionaryRefCacheEntryDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreGeneric;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DataDictionaryRefCacheEntry;

public class DataDictionaryRefCacheEntryDAOImpl extends DataDictionaryRefCacheEntryDAO
{
	private static final int		MAX_DDREFCACHE_ENTRIES	= 8192;
	/**
	 * Hit statistics for the log line; both are reset to zero after each 1000 lookups and when the
	 * cache is created.
	 */
	private static long				lookupRequests;
	private static long				lookupMissings;

	/**
	 * Shared by all instances of this DAO and created lazily by getCache; it holds the managed
	 * entities themselves as values.
	 */
	private static LRUMap			cache					= null;

	public DataDictionaryRefCacheEntryDAOImpl(EntityManager em)
	{
		super(em);

	}

	/**
	 * Builds a new, not yet persisted entry that carries only the public id and URL of the DTO; a
	 * null DTO gives null.
	 */
	private DataDictionaryRefCacheEntry map(DDReferenceDTO ddRefDto)
	{
		if (ddRefDto == null)
			return null;

		DataDictionaryRefCacheEntry ddRefCacheEntry = new DataDictionaryRefCacheEntry();

		ddRefCacheEntry.setPublicDDReferenceID(ddRefDto.getPublicDDReferenceID());
		ddRefCacheEntry.setUniformResourceLocator(ddRefDto.getUniformResourceLocator());

		return ddRefCacheEntry;
	}

	@SuppressWarnings("unchecked")
	private LRUMap getCache()
	{
		// Creates the map under the class lock; callers that already hold this lock re-enter it,
		// since Java monitors are reentrant.
		synchronized (DataDictionaryRefCacheEntryDAOImpl.class)
		{
			if (cache == null)
			{
				cache = new LRUMap(MAX_DDREFCACHE_ENTRIES);
				lookupRequests = 0L;
				lookupMissings = 0L;
				logger.warn("LRUMap-Cache initialize for '" + getClass().getSimpleName() + "'");
			}
			return cache;
		}
	}

	private DataDictionaryRefCacheEntry lookupDDRefCache(String pubDDRefID)
	{
		synchronized (DataDictionaryRefCacheEntryDAOImpl.class)
		{
			// A key such as em.toString() + "ABC" only matches entries that were cached through
			// the same EntityManager.
			DataDictionaryRefCacheEntry ret = (DataDictionaryRefCacheEntry) getCache().get(em.toString() + pubDDRefID);
			// An entry the (cleared) EntityManager no longer holds is dropped and counts as a miss.
			if (ret != null && !em.contains(ret))
			{
				getCache().remove(em.toString() + pubDDRefID);
				ret = null;
			}
			if (ret == null)
				lookupMissings++;
			lookupRequests++;
			// Example: 1000 requests with 250 misses logs (750*100)/1000 = 75%, with the integer
			// division truncating.
			if (lookupRequests == 1000)
			{
				logger.info("DDRefCacheHits: " + ((lookupRequests - lookupMissings) * 100 / lookupRequests) + "%");
				lookupRequests = 0;
				lookupMissings = 0;
			}
			return ret;
		}
	}

	@Override
	public DataDictionaryRefCacheEntry findByPublicDDReferenceID(String pubDDRefID) throws DSAException
	{
		// A null id is rejected before the cache is read, so null never becomes part of a key.
		if (pubDDRefID == null)
			throw new DSAException(5);

		// Im Cache?
		DataDictionaryRefCacheEntry tempDDRefCacheEntry = lookupDDRefCache(pubDDRefID);
		if (tempDDRefCacheEntry != null)
			return tempDDRefCacheEntry;

		try
		{
			// Anfrage stellen
			Query q = em.createNamedQuery("DataDictionaryRefCacheEntry.findByPublicDDReferenceID");
			// The parameter goes through the same empty-string mapping the entity setters use, so
			// "" is searched as " ".
			q.setParameter("value", DStoreGeneric.setWorkaroundOracleEmptyStringAsNull(pubDDRefID));
			logger.trace("Before: Query: " + q.toString());

			// getSingleResult throws NoResultException when nothing matches, and the catch below
			// turns that into null.
			DataDictionaryRefCacheEntry object = (DataDictionaryRefCacheEntry) q.getSingleResult();
			logger.trace("After: Query: " + q.toString());

			// Im Cache einfügen
			synchronized (DataDictionaryRefCacheEntryDAOImpl.class)
			{
				// Only rows that were found get cached; a miss goes to the database again on the
				// next call.
				getCache().put(em.toString() + object.getPublicDDReferenceID(), object);
			}
			return object;
		}
		catch (NoResultException e)
		{
			return null;
		}
		catch (Exception e)
		{
			// Exception in DSAException verpacken
			logger.error(e.getLocalizedMessage(), e);
			// Any other failure, including more than one matching row, is logged and rethrown as
			// the DSAException that throwDSAException builds.
			throw throwDSAException(e);
		}
	}

	/**
	 * Add/persist the <code>ddRefDto</code> content to DB.
	 * 
	 * @param ddRefDto
	 *            the value for persisting
	 * @return the found or persisted object
	 * @throws DSAException
	 *             if the reference is incomplete
	 */
	@Override
	public DataDictionaryRefCacheEntry determineDataDictionaryRefCacheEntry(DDReferenceDTO ddRefDto) throws DSAException
	{
		if (ddRefDto == null)
			return null;
		// Both the public id and the URL must be set; otherwise an exception is thrown instead of
		// an entry being returned.
		if ((ddRefDto.getPublicDDReferenceID() != null) && (ddRefDto.getUniformResourceLocator() != null))
		{
			// The DTO keeps the entry it was resolved to earlier, so repeated calls with the same
			// DTO skip both the cache and the query.
			if (ddRefDto.getCachedObject() != null)
			{
				// return cached value from this session
				return (DataDictionaryRefCacheEntry) ddRefDto.getCachedObject();
			}

			DataDictionaryRefCacheEntry ddRefCacheEntry = findByPublicDDReferenceID(ddRefDto.getPublicDDReferenceID());

			if (ddRefCacheEntry == null)	// not exists yet. create it
			{
				ddRefCacheEntry = map(ddRefDto);
				if (logger.isDebugEnabled())
					logger.debug("persist " + ddRefCacheEntry.toShortString());
				// persist makes the new entry managed by em, so later lookups through this em pass
				// the contains check in lookupDDRefCache.
				em.persist(ddRefCacheEntry);
				// Stored on the DTO and in the shared cache, so the next call with this DTO or
				// this id finds the entry without querying.
				ddRefDto.setCachedObject(ddRefCacheEntry);
				// Im Cache einfügen
				synchronized (DataDictionaryRefCacheEntryDAOImpl.class)
				{
					getCache().put(em.toString() + ddRefCacheEntry.getPublicDDReferenceID(), ddRefCacheEntry);
				}
			}
			return ddRefCacheEntry;
		}
		else
		{
			throw new DSAException(10, "ObservationPersonDTO does not contain a DDReference");
		}
	}

	/**
	 * Reverse of map: copies the public id and URL into a new DTO, and returns null for a null
	 * entry.
	 */
	@Override
	public DDReferenceDTO determineDDReferenceDTO(DataDictionaryRefCacheEntry ddRef) throws DSAException
	{
		if (ddRef == null)
			return null;

		DDReferenceDTO ddRefDto = new DDReferenceDTO();

		ddRefDto.setPublicDDReferenceID(ddRef.getPublicDDReferenceID());
		ddRefDto.setUniformResourceLocator(ddRef.getUniformResourceLocator());

		return ddRefDto;
	}
}
