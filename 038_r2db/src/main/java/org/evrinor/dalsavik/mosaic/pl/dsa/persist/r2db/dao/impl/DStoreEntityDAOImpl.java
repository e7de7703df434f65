/*
 * Looks up, creates, removes and converts DStoreEntity rows through a JPA EntityManager, with a
 * small LRU cache shared by every instance in front of the identifier lookup. findByIdentifier
 * checks that cache first and only then runs a named query, caching what it finds. Both
 * determineDStoreEntity overloads build on it: they reuse an entity already stored on the DTO, or
 * find an existing one, or persist a new one and put it into both the DTO and the shared cache.
 * removeDStoreEntity deletes the value elements before the entity and evicts it from the cache,
 * while the two DTO methods map an entity back to a person or source DTO.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.impl;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.lang.StringUtils;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreEntityDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreValueElementAbstractDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DataDictionaryRefCacheEntryDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreEntity;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreGeneric;

/**
 * Home object for domain model class DStoreEntity.
 */
public class DStoreEntityDAOImpl extends DStoreEntityDAO
{
  /**
   * Capacity of the shared cache: at most ten entities in total across all EntityManagers, with
   * the least recently used one evicted first.
   */
  private static final int MAX_ENTITY_ENTRIES = 10;

  /**
   * Hit-rate counters, changed only while holding the cache lock and reset after every 1000
   * lookups.
   */
  private static long lookupRequests = 0;
  private static long lookupMissings = 0;
  /**
   * Static, so every DAO instance shares it; all access synchronizes on the map itself. Keys are
   * em.toString() plus the identifier, so entries from different EntityManagers stay apart.
   */
  private static LRUMap cache        = new LRUMap(MAX_ENTITY_ENTRIES);

  public DStoreEntityDAOImpl(EntityManager em)
  {
    super(em);
  }

  /**
   * Returns the cached entity for this identifier in the current EntityManager, or null, and
   * counts the request for the hit-rate log.
   */
  private DStoreEntity lookupEntityCache(String identifier)
  {
    synchronized (cache)
    {
      DStoreEntity ret = (DStoreEntity) cache.get(em.toString() + identifier);
      // An entity the (cleared) EntityManager no longer holds is dropped and counts as a miss.
      if (ret != null && !em.contains(ret))
      {
        cache.remove(em.toString() + identifier);
        ret = null;
      }
      if (ret == null) lookupMissings++;
      lookupRequests++;
      // Example: 1000 requests with 250 misses logs 100*750/1000 = 75% in integer arithmetic, then
      // both counters restart, so each log line covers exactly the last 1000 lookups.
      if (lookupRequests == 1000)
      {
        logger.info("EntityCacheHits: " + 100 * (lookupRequests - lookupMissings) / lookupRequests + "%");
        lookupRequests = 0;
        lookupMissings = 0;
      }
      return ret;
    }
  }

  @Override
  public DStoreEntity findByIdentifier(String identifier) throws DSAException
  {
    // A null identifier is rejected with code 5 before any cache or query access.
    if (identifier == null) throw new DSAException(5, "not given identifier for DStoreEntity");
    DStoreEntity tempEntityEntry = lookupEntityCache(identifier);
    if (tempEntityEntry != null)
    {
      return tempEntityEntry;
    }
    else
    {
      try
      {
        Query q = em.createNamedQuery("DStoreEntity.findByIdentifier");
        // The identifier is bound after passing through
        // DStoreGeneric.setWorkaroundOracleEmptyStringAsNull, while the cache key below uses the
        // raw identifier.
        q.setParameter("identifier", DStoreGeneric.setWorkaroundOracleEmptyStringAsNull(identifier));
        logger.trace("Before: Query: " + q.toString());
        DStoreEntity object = (DStoreEntity) q.getSingleResult();
        logger.trace("After: Query: " + q.toString());
        // Only found entities are cached; a missing row returns null through NoResultException
        // without caching, so an unknown identifier is queried again on every call.
        synchronized (cache) { cache.put(em.toString() + identifier, object); }
        return object;
      }
      catch (NoResultException e)
      {
        return null;
      }
      catch (Exception e)
      {
        logger.error(e.getLocalizedMessage(), e);
        // Any other failure is logged and rethrown as a DSAException.
        throw throwDSAException(e);
      }
    }
  }

  @Override
  public boolean gtOneUsageByEntity(DStoreEntity entity) throws DSAException
  {
    if ((entity == null) || (entity.getId() == null)) throw new DSAException(5, "not given identifier for DStoreEntity");
    try
    {
      // Fetching at most two rows answers "used more than once" without loading every usage; zero
      // or one row gives false.
      Query q = em.createNamedQuery("DStoreEntity.getUsageByEntity").setMaxResults(2);
      q.setParameter("id", entity.getId());
      logger.trace("Before: Query: " + q.toString());
      boolean gtOne = q.getResultList().size() == 2;
      logger.trace("After: Query: " + q.toString());
      return gtOne;
    }
    catch (NoResultException e)
    {
      return false;
    }
    catch (Exception e)
    {
      logger.error(e.getLocalizedMessage(), e);
      throw throwDSAException(e);
    }
  }

  @Override
  public void removeDStoreEntity(DStoreEntity entity) throws DSAException
  {
    // Zuerst Value Elements loeschen
    DStoreValueElementAbstractDAO entityDao = new DStoreValueElementAbstractDAOImpl(em);
    // Value elements are removed before the entity itself.
    entityDao.removeDStoreValueElementAbstractList(entity.getValueElements());
    entity.getSynonymEntities();

    // Evicted before em.remove, so a later findByIdentifier runs the query instead of serving this
    // entity from the cache.
    synchronized (cache) { cache.remove(em.toString() + entity.getIdentifier()); }
    em.remove(entity);
  }

  @Override
  public DStoreEntity determineDStoreEntity(ObservationPersonDTO personDto) throws DSAException
  {
    if (personDto == null) return null;
    if (personDto.getUniqueName() == null) throw new DSAException(9, "ObservationPersonDTO does not have name");
    if ((personDto.getDataDictionaryRef() == null) || (personDto.getDataDictionaryRef().getPublicDDReferenceID() == null)
        || (personDto.getDataDictionaryRef().getUniformResourceLocator() == null)) throw new DSAException(10,
        "ObservationPersonDTO does not contain a DDReference");

    // An object already cached on the DTO is returned as is, without the identifier lookup or the
    // PublicDDReferenceID check.
    if (personDto.getCachedObject() != null)
    {
      return (DStoreEntity) personDto.getCachedObject();
    }
    else
    {
      DStoreEntity entity = findByIdentifier(personDto.getUniqueName());
      if (entity == null)
      {
        // A new entity takes its reference entry from DataDictionaryRefCacheEntryDAO. It is
        // persisted and then stored on the DTO and in the shared cache, so later calls for the
        // same name reuse it.
        entity = new DStoreEntity();
        DataDictionaryRefCacheEntryDAO ddrefEntrDao = new DataDictionaryRefCacheEntryDAOImpl(em);
        entity.setDdRefCacheEntry(ddrefEntrDao.determineDataDictionaryRefCacheEntry(personDto.getDataDictionaryRef()));
        entity.setIdentifier(personDto.getUniqueName());
        if (logger.isDebugEnabled())
        {
          logger.debug("persist " + entity.toShortString());
        }
        em.persist(entity);
        personDto.setCachedObject(entity);
        // schreibe person in den Cache
        synchronized (cache) { cache.put(em.toString() + personDto.getUniqueName(), entity); }
      }
      else
      {
        // An existing entity must carry the same PublicDDReferenceID as the DTO, otherwise code 8
        // is thrown. In this branch the entity is not stored on the DTO.
        if (!StringUtils.equals(entity.getDdRefCacheEntry().getPublicDDReferenceID(), personDto.getDataDictionaryRef().getPublicDDReferenceID()))
          throw new DSAException(8, "person '" + personDto.getUniqueName() + "' has different PublicDDReferenceID, persisted: '"
              + entity.getDdRefCacheEntry().getPublicDDReferenceID() + "', DTO: " + personDto.getDataDictionaryRef().getPublicDDReferenceID());
      }

      return entity;
    }
  }

  @Override
  public DStoreEntity determineDStoreEntity(ObservationSourceDTO sourceDto) throws DSAException
  {
    if (sourceDto == null) return null;

    // Unlike the person overload, the cached object is checked before the name and reference
    // checks, so a DTO that already has a cached object passes even without them.
    if (sourceDto.getCachedObject() != null)
    {
      return (DStoreEntity) sourceDto.getCachedObject();
    }
    if (sourceDto.getUniqueName() == null) throw new DSAException(9, "ObservationPersonDTO does not have name");
    if ((sourceDto.getDataDictionaryRef() == null) || (sourceDto.getDataDictionaryRef().getPublicDDReferenceID() == null)
        || (sourceDto.getDataDictionaryRef().getUniformResourceLocator() == null)) throw new DSAException(10,
        "ObservationPersonDTO does not contain a DDReference");

    DStoreEntity entity = findByIdentifier(sourceDto.getUniqueName());

    if (entity == null) // wenn neu
    {
      entity = new DStoreEntity();
      DataDictionaryRefCacheEntryDAO ddrefEntrDao = new DataDictionaryRefCacheEntryDAOImpl(em);
      entity.setDdRefCacheEntry(ddrefEntrDao.determineDataDictionaryRefCacheEntry(sourceDto.getDataDictionaryRef()));
      entity.setIdentifier(sourceDto.getUniqueName());

      if (logger.isDebugEnabled())
      {
        logger.debug("persist " + entity.toShortString());
      }
      em.persist(entity);
      sourceDto.setCachedObject(entity);
      // schreibe person in den Cache
      synchronized (cache) { cache.put(em.toString() + sourceDto.getUniqueName(), entity); }
    }
    else
    {
      if (!StringUtils.equals(entity.getDdRefCacheEntry().getPublicDDReferenceID(), sourceDto.getDataDictionaryRef().getPublicDDReferenceID()))
        throw new DSAException(8, "source '" + sourceDto.getUniqueName() + "' has different PublicDDReferenceID, persisted: '"
            + entity.getDdRefCacheEntry().getPublicDDReferenceID() + "', DTO: '" + sourceDto.getDataDictionaryRef().getPublicDDReferenceID() + "'");
    }

    return entity;
  }

  /**
   * Copies the identifier and converts the reference entry. There is no null check on the entity.
   */
  @Override
  public ObservationPersonDTO determinePersonDTO(DStoreEntity entity) throws DSAException
  {
    ObservationPersonDTO personDto = new ObservationPersonDTO();
    personDto.setPersonID(entity.getIdentifier());
    personDto.setDataDictionaryRef(new DataDictionaryRefCacheEntryDAOImpl(em).determineDDReferenceDTO(entity.getDdRefCacheEntry()));
    return personDto;
  }

  @Override
  public ObservationSourceDTO determineSourceDTO(DStoreEntity entity) throws DSAException
  {
    if (entity == null) return null;
    ObservationSourceDTO sourceDto = new ObservationSourceDTO();
    sourceDto.setName(entity.getIdentifier());
    sourceDto.setId(entity.getIdentifier());
    sourceDto.setDataDictionaryRef(new DataDictionaryRefCacheEntryDAOImpl(em).determineDDReferenceDTO(entity.getDdRefCacheEntry()));
    // A source is marked as a pseudo-source when its reference URL contains /common/person/ and it
    // has at least one value element.
    if (entity.getDdRefCacheEntry().getUniformResourceLocator().contains("/common/person/") && entity.getValueElements().size() > 0)
    {
      sourceDto.setPseudoSource(true);
    }
    return sourceDto;
  }

}
