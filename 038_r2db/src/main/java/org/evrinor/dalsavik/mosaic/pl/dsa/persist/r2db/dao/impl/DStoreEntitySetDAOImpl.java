/*
 * Finds or creates the DStoreEntitySet of an observation that matches a person's or source's
 * data-dictionary reference, removes entity sets, and turns sets back into person and source DTOs.
 * determineDStoreEntitySet resolves the DTO's reference through DataDictionaryRefCacheEntryDAOImpl
 * and scans the observation's sets for the same PublicDDReferenceID. It hands entity lookup or
 * creation to DStoreEntityDAOImpl, and if no set matches it adds and persists a new one. Removal
 * deletes only the entities that are not used more than once, then empties and removes the set.
 * The two DTO methods split a set's entities into persons and sources by their reference URL.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.impl;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreEntityDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreEntitySetDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DataDictionaryRefCacheEntryDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreEntity;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreEntitySet;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreObservation;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DataDictionaryRefCacheEntry;

/**
 * Home object for domain model class DStoreEntitySet.
 */
public class DStoreEntitySetDAOImpl extends DStoreEntitySetDAO
{
  public DStoreEntitySetDAOImpl(EntityManager em)
  {
    super(em);
  }

  /**
   * Compares by database id, not identity. Two entities that are both unsaved have null ids and
   * count as equal.
   */
  private boolean isContained(List<DStoreEntity> entities, DStoreEntity entity)
  {
    for (DStoreEntity candidate : entities)
    {
      if (ObjectUtils.equals(candidate.getId(), entity.getId())) return true;
    }
    return false;
  }

  @Override
  public DStoreEntitySet determineDStoreEntitySet(DStoreObservation observation, ObservationPersonDTO personDto) throws DSAException
  {
    if (personDto == null) return null;

    if ((personDto.getDataDictionaryRef() == null) || (personDto.getDataDictionaryRef().getPublicDDReferenceID() == null)
        || (personDto.getDataDictionaryRef().getUniformResourceLocator() == null)) throw new DSAException(10,
        "ObservationPersonDTO does not contain a DDReference");

    DStoreEntitySet foundEntitySet = null;

    DataDictionaryRefCacheEntryDAO ddrefEntrDao = new DataDictionaryRefCacheEntryDAOImpl(em);
    DataDictionaryRefCacheEntry ddref = ddrefEntrDao.determineDataDictionaryRefCacheEntry(personDto.getDataDictionaryRef());
    DStoreEntityDAO entityDao = new DStoreEntityDAOImpl(em);
    // Finde Entity in Observation
    for (DStoreEntitySet entitySet : observation.getEntitySet())
    {
      // Sets are matched only by PublicDDReferenceID, and the first match wins.
      if (StringUtils.equals(entitySet.getDdRefCacheEntry().getPublicDDReferenceID(), ddref.getPublicDDReferenceID()))
      {
        // The entity is resolved, and created if needed, only after a matching set is found. It is
        // added only if no entity with the same id is already in the set.
        DStoreEntity entity = entityDao.determineDStoreEntity(personDto);
        if (!isContained(entitySet.getEntities(), entity)) entitySet.getEntities().add(entity);
        foundEntitySet = entitySet;
        break;
      }
    }
    // Erzeuge neue Entity wenn nicht gefunden
    if (foundEntitySet == null)
    {
      // With no matching set, a new one gets the resolved reference entry and the person's entity.
      // It is added to the observation and then persisted.
      foundEntitySet = new DStoreEntitySet();
      foundEntitySet.setDdRefCacheEntry(ddref);
      foundEntitySet.getEntities().add(entityDao.determineDStoreEntity(personDto));

      // Hinzufuegen in Observation
      observation.getEntitySet().add(foundEntitySet);
      if (logger.isDebugEnabled())
      {
        logger.debug("persist " + foundEntitySet.toShortString());
      }
      em.persist(foundEntitySet);
    }
    return foundEntitySet;
  }

  @Override
  public DStoreEntitySet determineDStoreEntitySet(DStoreObservation observation, ObservationSourceDTO sourceDto) throws DSAException
  {
    if (sourceDto == null) return null;
    if ((sourceDto.getDataDictionaryRef() == null) || (sourceDto.getDataDictionaryRef().getPublicDDReferenceID() == null)
        || (sourceDto.getDataDictionaryRef().getUniformResourceLocator() == null)) throw new DSAException(10,
        "ObservationPersonDTO does not contain a DDReference");

    DStoreEntitySet foundEntitySet = null;

    DataDictionaryRefCacheEntryDAO ddrefEntrDao = new DataDictionaryRefCacheEntryDAOImpl(em);
    DataDictionaryRefCacheEntry ddref = ddrefEntrDao.determineDataDictionaryRefCacheEntry(sourceDto.getDataDictionaryRef());
    DStoreEntityDAO entityDao = new DStoreEntityDAOImpl(em);

    // Finde Entitity in Observation
    for (DStoreEntitySet entitySet : observation.getEntitySet())
    {
      // Same search as the person overload, but comparing the set's PublicDDReferenceID with
      // String.equals.
      if (entitySet.getDdRefCacheEntry().getPublicDDReferenceID().equals(ddref.getPublicDDReferenceID()))
      {
        DStoreEntity entity = entityDao.determineDStoreEntity(sourceDto);
        if (!isContained(entitySet.getEntities(), entity)) entitySet.getEntities().add(entity);
        foundEntitySet = entitySet;
        break;
      }
    }
    if (foundEntitySet == null)
    {
      // Erzeuge neue Entity
      foundEntitySet = new DStoreEntitySet();
      foundEntitySet.setDdRefCacheEntry(ddref);
      foundEntitySet.getEntities().add(entityDao.determineDStoreEntity(sourceDto));
      if (logger.isDebugEnabled())
      {
        logger.debug("persist " + foundEntitySet.toShortString());
      }
      em.persist(foundEntitySet);
      // Hinzufuegen in Observation
      observation.getEntitySet().add(foundEntitySet);
    }
    return foundEntitySet;
  }

  @Override
  public void removeDStoreEntitySet(DStoreEntitySet entitySet) throws DSAException
  {
    // erst Entitys loeschen
    DStoreEntityDAO entityDao = new DStoreEntityDAOImpl(em);
    // Entities are collected first and deleted afterwards, so every usage check runs before any
    // entity is removed.
    List<DStoreEntity> toRemoveEntities = new ArrayList<DStoreEntity>();
    for (DStoreEntity entity : entitySet.getEntities())
    {
      // Entities used more than once are kept, because another set still refers to them.
      boolean gtOne = entityDao.gtOneUsageByEntity(entity);
      // Logs ">1" when the entity is shared and "false" otherwise.
      if (logger.isDebugEnabled()) logger.debug("entity '" + entity.toShortString() + "' is used " + (gtOne ? ">1" : gtOne) + " times");
      if (!gtOne) toRemoveEntities.add(entity);
    }
    for (DStoreEntity entity : toRemoveEntities)
    {
      entityDao.removeDStoreEntity(entity);
    }
    // The set is emptied whether or not its entities were deleted, then removed itself.
    entitySet.getEntities().clear();
    em.remove(entitySet);
  }

  @Override
  public List<ObservationPersonDTO> determineObservationPersonDTO(List<DStoreEntitySet> entitySetList) throws DSAException
  {
    List<ObservationPersonDTO> personList = new ArrayList<ObservationPersonDTO>();
    for (DStoreEntitySet entitySet : entitySetList)
    {
      for (DStoreEntity entity : entitySet.getEntities())
      {
        // Only entities whose reference URL contains /common/person/ become person DTOs; all other
        // entities are skipped.
        if (entity.getDdRefCacheEntry().getUniformResourceLocator().contains("/common/person/"))
        {
          personList.add(new DStoreEntityDAOImpl(em).determinePersonDTO(entity));
        }
      }
    }
    return personList;
  }

  @Override
  public List<ObservationSourceDTO> determineObservationSourceDTO(List<DStoreEntitySet> entitySetList) throws DSAException
  {
    // Every entity becomes a source DTO unless it is a person without value elements. A person
    // with value elements therefore shows up in both lists, and determineSourceDTO flags it as a
    // pseudo-source.
    List<ObservationSourceDTO> sourceList = new ArrayList<ObservationSourceDTO>();
    for (DStoreEntitySet entitySet : entitySetList)
    {
      for (DStoreEntity entity : entitySet.getEntities())
      {
        // person entities without value elements are no sources
        if (!(entity.getDdRefCacheEntry().getUniformResourceLocator().contains("/common/person/") && entity.getValueElements().size() <= 0))
          sourceList.add(new DStoreEntityDAOImpl(em).determineSourceDTO(entity));
      }
    }
    return sourceList;
  }
}
