/*
 * Turns an incoming observation container into stored rows and back again.
 * determineObservationContainer resolves the observation, its raw data, and its person and source
 * entities. It then writes each value element either under the observation or under the entity its
 * source reference points to. Persisted person and source entities are kept in a small per-call
 * LRU cache keyed by identifier. removeObservationContainer deletes every observation that matches
 * the DTO keys and then drops raw data rows no longer in use. determineObservationContainerListDTO
 * builds container DTOs from a stored observation, one for each of its raw data rows.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.impl;

import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.collections.map.LRUMap;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementCategoryDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementGroupDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreEntityDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreEntitySetDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreObservationContainerDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreObservationDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreRawDataDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreValueElementAbstractDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreValueElementInsertMode;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreEntity;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreEntitySet;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreObservation;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreRawData;

/**
 * Instances of this class are used to load Observation data into DSStore
 */
public class DStoreObservationContainerDAOImpl extends DStoreObservationContainerDAO
{
	/**
	 * Upper bound of the per-call LRU identifier cache; once it holds 10 entries,
	 * commons-collections LRUMap evicts the least recently used one, and a later lookup for it
	 * falls back to the database.
	 */
	private static final int MAX_ENTITYIDENDIFIER_ENTRIES = 10;

	public DStoreObservationContainerDAOImpl(EntityManager em)
	{
		super(em);
	}

	@Override
	public DStoreObservation determineObservationContainer(ObservationContainerDTO obsCont) throws DSAException
	{
		if (obsCont == null)
			return null;
		// create all infos in the observation object
		DStoreObservation observation = null;
		// True when the DTO carries an ObservationDTO. Otherwise a transient DStoreObservation
		// acts as a holder that is never persisted, and OBSERVATION_VALUE elements are rejected
		// further down.
		boolean bRealContainer = true;
		if (obsCont.getObservation() != null)
		{
			// Every helper DAO here is built on the same EntityManager, so all rows take part in
			// one persistence context.
			DStoreObservationDAO obsDao = new DStoreObservationDAOImpl(em);
			observation = obsDao.determineObservation(obsCont.getObservation());
		}
		else
		{
			observation = new DStoreObservation();
			bRealContainer = false;
		}
		DStoreRawDataDAO rawDataDao = new DStoreRawDataDAOImpl(em);
		DStoreRawData obsRawData = null;
		// Raw data is resolved in both modes and linked to the observation; later value elements
		// are created against this same raw data row.
		obsRawData = rawDataDao.determineRawData(obsCont.getRawData());
		observation.getRawDatas().add(obsRawData);
		// Keys are em.toString() plus the entity identifier, so lookups in the ENTITY_VALUE case
		// must build the key the same way or they will always miss.
		LRUMap cacheEntityIdentifier = new LRUMap(MAX_ENTITYIDENDIFIER_ENTRIES);
		DStoreEntitySetDAO entitySetDao = new DStoreEntitySetDAOImpl(em);
		if (obsCont.getPersons() != null)
			for (ObservationPersonDTO personDto : obsCont.getPersons())
			{
				if (bRealContainer == true)
				{
					// With a real observation, each person becomes an entity set tied to that
					// observation, and every entity in the set is cached.
					DStoreEntitySet entitySet = entitySetDao.determineDStoreEntitySet(observation, personDto);
					for (DStoreEntity entity : entitySet.getEntities())
						cacheEntityIdentifier.put(em.toString() + entity.getIdentifier(), entity);
				}
				else
				{
					// Without an observation there is nothing to tie a set to, so only the
					// standalone entity is resolved and cached.
					DStoreEntityDAO entityDao = new DStoreEntityDAOImpl(em);
					DStoreEntity entity = entityDao.determineDStoreEntity(personDto);
					cacheEntityIdentifier.put(em.toString() + entity.getIdentifier(), entity);
				}
			}
		// Sources whose id starts with "@" and pseudo sources are skipped, so they create no
		// entity and are not cached; a value that references one must be found in the database by
		// its unique name.
		if (obsCont.getSources() != null)
			for (ObservationSourceDTO sourceDto : obsCont.getSources())
				if (!sourceDto.getId().startsWith("@") && !sourceDto.isPseudoSource())
				{
					if (bRealContainer == true)
					{
						DStoreEntitySet entitySet = entitySetDao.determineDStoreEntitySet(observation, sourceDto);
						for (DStoreEntity entity : entitySet.getEntities())
							cacheEntityIdentifier.put(em.toString() + entity.getIdentifier(), entity);
					}
					else
					{
						DStoreEntityDAO entityDao = new DStoreEntityDAOImpl(em);
						DStoreEntity entity = entityDao.determineDStoreEntity(sourceDto);
						cacheEntityIdentifier.put(em.toString() + entity.getIdentifier(), entity);
					}
				}
		DStoreValueElementAbstractDAO valElemAbstDao = new DStoreValueElementAbstractDAOImpl(em);
		// move all ObservationValueElementValue objects of category
		// OBSERVATION_VALUE into a new ObservationValueElementGroup
		ObservationValueElementGroupDTO defaultGroup = null;
		// Gathers loose OBSERVATION_VALUE value DTOs into one group named "root group". For
		// example, [V1(obs), G(entity), V2(obs)] becomes [G, root group{V1, V2}]. Groups and other
		// element kinds stay where they are.
		for (Iterator<ObservationValueElementAbstractDTO> iterator = obsCont.getValues().iterator(); iterator.hasNext();)
		{
			ObservationValueElementAbstractDTO valElemDto = iterator.next();
			if (valElemDto instanceof ObservationValueElementValueDTO
					&& valElemDto.getCategory() == ObservationValueElementCategoryDTO.OBSERVATION_VALUE)
			{
				if (defaultGroup == null)
				{
					defaultGroup = new ObservationValueElementGroupDTO();
					defaultGroup.setIdentifier("root group");
					defaultGroup.setCategory(valElemDto.getCategory());
				}
				defaultGroup.getChildValues().add(valElemDto);
				// Removing through the iterator is required while the list is being traversed;
				// removing from the list directly would throw ConcurrentModificationException.
				iterator.remove();
			}
		}
		// The group is appended to the caller's own values list, so the DTO passed in is changed
		// by this method.
		if (defaultGroup != null)
			obsCont.getValues().add(defaultGroup);
		// now create all ObservationValueElements
		for (ObservationValueElementAbstractDTO valElemDto : obsCont.getValues())
			if (valElemDto.getCategory() == null)
				throw new DSAException(7, "ObservationValueElementAbstractDTO need a category (e.g. 'ENTITY_VALUE')");
			else
				switch (valElemDto.getCategory())
				{
				// A null category was already rejected above, because a switch on a null enum
				// throws NullPointerException.
				case ENTITY_VALUE:
					if (valElemDto.getObservationSourceRef() != null && valElemDto.getObservationSourceRef().getName() != null)
					{
						// source entities are stored under their unique name (name[/version])
						String sourceIdentifier = valElemDto.getObservationSourceRef().getUniqueName();
						// A cache miss falls back to the database, and an identifier that matches
						// no entity is rejected.
						DStoreEntity entity = (DStoreEntity) cacheEntityIdentifier.get(em.toString() + sourceIdentifier);
						if (entity == null)
						{
							DStoreEntityDAO entityDao = new DStoreEntityDAOImpl(em);
							entity = entityDao.findByIdentifier(sourceIdentifier);
							if (entity == null)
								throw new DSAException(7, "no entity found for ObservationSourceRef '" + sourceIdentifier + "' (" + valElemDto.toString() + ")");
							// A database hit is put into the cache, so later values that reference
							// the same source are served from memory.
							cacheEntityIdentifier.put(em.toString() + sourceIdentifier, entity);
							if (logger.isDebugEnabled())
								logger.debug("Miss: entity identifier '" + sourceIdentifier + "'");
						}
						else if (logger.isDebugEnabled())
							logger.debug("Hit: entity identifier '" + sourceIdentifier + "'");
						// Entity values are merged into the entity's own value element collection,
						// using the UPDATE_IF_SAME_VALUE insert mode.
						valElemAbstDao.determineDStoreValueElementAbstract(valElemDto, entity.getValueElements(), null, obsRawData, entity, DStoreValueElementInsertMode.UPDATE_IF_SAME_VALUE);
					}
					else
						throw new DSAException(7,
								"ObservationValueElementAbstractDTO from category 'ENTITY_VALUE' does not have a ObservationSourceRef, is needed as entity references (" + valElemDto.toString() + ")");
					break;
				case OBSERVATION_VALUE:
					// Observation values need a real observation row to attach to; the placeholder
					// created earlier does not qualify.
					if (!bRealContainer)
						throw new DSAException(7,
								"ContainerDTO does not contain an ObservationDTO for ObservationValues (" + valElemDto.toString() + ")");
					// Observation values use UPDATE_IF_SAME_VALUE_AND_TS, unlike entity values, so
					// the timestamp also takes part in matching.
					valElemAbstDao.determineDStoreValueElementAbstract(valElemDto, observation.getValueElements(), null, obsRawData, null,
							DStoreValueElementInsertMode.UPDATE_IF_SAME_VALUE_AND_TS);
					break;
				default:
					throw new DSAException(7, "category of 'ObservationValueElementAbstractDTO' is not set: " + valElemDto);
				}
		if (logger.isDebugEnabled())
			logger.debug("persist " + observation.toShortString());
		// Only a real observation is persisted. The placeholder is returned in its transient
		// state, and the entities and values resolved for it were handled by their own DAOs.
		if (bRealContainer == true)
			em.persist(observation);
		return observation;
	}

	/**
	 * Deletes entity sets first, then value elements, then detaches raw data and removes the
	 * observation itself, so no child row still points at a removed observation.
	 */
	public void removeObservation(DStoreObservation obs) throws DSAException
	{
		DStoreEntitySetDAO entitySetDao = new DStoreEntitySetDAOImpl(em);
		for (DStoreEntitySet entitySet : obs.getEntitySet())
			entitySetDao.removeDStoreEntitySet(entitySet);
		DStoreValueElementAbstractDAO valElemAbstDao = new DStoreValueElementAbstractDAOImpl(em);
		valElemAbstDao.removeDStoreValueElementAbstractList(obs.getValueElements());
		// Only the links are cleared; the raw data rows remain and are removed later by the orphan
		// sweep, which lets rows shared with other observations survive.
		obs.getRawDatas().clear();
		em.remove(obs);
	}

	@Override
	public void removeObservationContainer(ObservationContainerDTO obsCont) throws DSAException
	{
		// remove all data from the observation object from the database
		ObservationDTO obsDto = obsCont.getObservation();
		DStoreObservationDAO obsDao = new DStoreObservationDAOImpl(em);
		// If the DTO has no observation id, findListByKeys returns every observation of the case,
		// so all of them are removed.
		List<DStoreObservation> obsList = obsDao.findListByKeys(obsDto.getCaseId(), obsDto.getObservationId());
		if (obsList == null)
			throw new DSAException(6, "keys unknown in ObservationDTO (" + obsDto.toString() + ")");
		for (DStoreObservation obs : obsList)
			removeObservation(obs);
		DStoreRawDataDAOImpl rawDataDao = new DStoreRawDataDAOImpl(em);
		// Run after all observations are gone, so raw data that lost its last link in this call is
		// counted as orphaned.
		rawDataDao.removeOrphanedRawDatas();
	}

	@Override
	public ObservationContainerListDTO determineObservationContainerListDTO(final DStoreObservation obsCont) throws DSAException
	{
		if (obsCont == null)
			return null;
		ObservationContainerListDTO obsContListDto = new ObservationContainerListDTO();
		// Yields one container DTO per raw data row, each with the same observation, persons,
		// sources and values; an observation without raw data gives an empty list.
		for (DStoreRawData rawData : obsCont.getRawDatas())
		{
			ObservationContainerDTO obsContDto = new ObservationContainerDTO();
			obsContDto.setObservation(new DStoreObservationDAOImpl(em).determineObservationDTO(obsCont));
			obsContDto.setRawData(new DStoreRawDataDAOImpl(em).determineRawData(rawData));
			obsContDto.setPersons(new DStoreEntitySetDAOImpl(em).determineObservationPersonDTO(obsCont.getEntitySet()));
			obsContDto.setSources(new DStoreEntitySetDAOImpl(em).determineObservationSourceDTO(obsCont.getEntitySet()));
			obsContDto.setValues(new DStoreValueElementAbstractDAOImpl(em).determineObsValueElemAbsractList(obsCont.getValueElements()));
			// Appends every entity's value elements, across all entity sets, after the
			// observation's own values.
			for (DStoreEntitySet entitySet : obsCont.getEntitySet())
				for (DStoreEntity entity : entitySet.getEntities())
					obsContDto.getValues().addAll(new DStoreValueElementAbstractDAOImpl(em).determineObsValueElemAbsractList(entity.getValueElements()));
			obsContListDto.add(obsContDto);
		}
		return obsContListDto;
	}
}
