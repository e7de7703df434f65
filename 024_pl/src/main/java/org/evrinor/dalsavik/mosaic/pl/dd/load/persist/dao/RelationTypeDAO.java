/*
 * Maps relation types between RelationTypeDTO and the RelationType entity, together with their
 * language resource and their source and target element types, which it passes to
 * LanguageResourceDAO and ElementTypeDAO built on the same EntityManager. determineRelationType is
 * the load entry point: it returns any entity dtoContains yields for the DTO, otherwise looks one
 * up by short name. It then either builds and persists a new entity with its linked objects
 * resolved by the other DAOs' determine methods, or updates the stored entity's element types and
 * language resource. The DTO's short name and the entity's name carry the same value.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.RelationTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.RelationType;

public class RelationTypeDAO extends GenericDAO {

	// Logger
	private final Logger logger = Logger.getLogger(this.getClass().getSimpleName());

	public RelationTypeDAO(EntityManager em) {
		super(em);
	}

	/**
	 * Copies only the short name into the entity's name; the linked objects are filled in by
	 * deepmap or determineRelationType.
	 */
	private RelationType shallowmap(RelationTypeDTO relationTypeDto) {
		if (relationTypeDto == null) {
			return null;
		}
		RelationType relationType = new RelationType();
		relationType.setName(relationTypeDto.getShortName());
		return relationType;
	}

	/**
	 * Builds a detached entity tree with nothing looked up or persisted here; the language
	 * resource and both element types come from their DAOs' deepmap.
	 */
	public RelationType deepmap(RelationTypeDTO relationTypeDto) {
		if (relationTypeDto == null) {
			return null;
		}
		RelationType relationType = shallowmap(relationTypeDto);
		relationType.setLanguageResource(new LanguageResourceDAO(em).deepmap(relationTypeDto.getLanguageResource()));
		ElementTypeDAO elementTypeDao = new ElementTypeDAO(em);
		relationType.setSourceElementType(elementTypeDao.deepmap(relationTypeDto.getSourceElementType()));
		relationType.setTargetElementType(elementTypeDao.deepmap(relationTypeDto.getTargetElementType()));
		return relationType;
	}

	/**
	 * Stores the new DTO as the entity's cached object but never reads an existing one, so each
	 * call builds a fresh DTO.
	 */
	private RelationTypeDTO shallowmap(RelationType relationType) {
		if (relationType == null) {
			return null;
		}
		RelationTypeDTO relationTypeDto = new RelationTypeDTO();
		relationTypeDto.setShortName(relationType.getName());
		relationType.setCachedObject(relationTypeDto);
		return relationTypeDto;
	}

	public RelationTypeDTO deepmap(RelationType relationType) {
		if (relationType == null) {
			return null;
		}
		RelationTypeDTO relationTypeDto = shallowmap(relationType);
		relationTypeDto.setLanguageResource(new LanguageResourceDAO(em).deepmap(relationType.getLanguageResource()));
		ElementTypeDAO elementTypeDao = new ElementTypeDAO(em);
		relationTypeDto.setSourceElementType(elementTypeDao.deepmap(relationType.getSourceElementType()));
		relationTypeDto.setTargetElementType(elementTypeDao.deepmap(relationType.getTargetElementType()));
		return relationTypeDto;
	}

	/**
	 * Element types are compared by name only, and a differing one is replaced by whatever
	 * determineElementType returns for the DTO's element type. Both the entity and the DTO need a
	 * source and a target element type here, because getName and getElementTypeName are called on
	 * them without a null check. The language resource goes through updateLanguageResource on
	 * every call, and the result is set back on the entity.
	 */
	private void updateRelationType(RelationType relationType, RelationTypeDTO relationTypeDto) throws DDException {
		if (!StringUtils.equals(relationType.getSourceElementType().getName(), relationTypeDto.getSourceElementType().getElementTypeName())) {
			logger.info("update ReleationType '" + relationType.getName() + "': 'SourceElementType' is changed ' from '"
					+ relationType.getSourceElementType() + "' to '" + relationTypeDto.getSourceElementType() + "'");
			relationType.setSourceElementType(new ElementTypeDAO(em).determineElementType(relationTypeDto.getSourceElementType()));
		}
		if (!StringUtils.equals(relationType.getTargetElementType().getName(), relationTypeDto.getTargetElementType().getElementTypeName())) {
			logger.info("update ReleationType '" + relationType.getName() + "': 'TargetElementType' is changed ' from '"
					+ relationType.getTargetElementType() + "' to '" + relationTypeDto.getTargetElementType() + "'");
			relationType.setTargetElementType(new ElementTypeDAO(em).determineElementType(relationTypeDto.getTargetElementType()));
		}
		relationType.setLanguageResource(new LanguageResourceDAO(em).updateLanguageResource(relationType.getLanguageResource(), relationTypeDto
				.getLanguageResource()));

	}

	public RelationType determineRelationType(RelationTypeDTO relationTypeDto) throws DDException {
		// null?
		if (relationTypeDto == null) {
			return null;
		}
		// check create context
		RelationType relationType = (RelationType) dtoContains(relationTypeDto);
		if (relationType != null) {
			return relationType;
		}
		// check persisted
		relationType = findByName(relationTypeDto.getShortName());
		// new?
		if (relationType == null) {
			// rebuild relation for clarity
			relationType = shallowmap(relationTypeDto);

			// The linked objects are resolved through the other DAOs' determine methods rather
			// than deepmap, so this step can query or persist them before the relation type itself
			// is persisted.
			relationType.setLanguageResource(new LanguageResourceDAO(em).determineLanguageResource(relationTypeDto.getLanguageResource()));

			ElementTypeDAO elementTypeDao = new ElementTypeDAO(em);
			relationType.setSourceElementType(elementTypeDao.determineElementType(relationTypeDto.getSourceElementType()));
			relationType.setTargetElementType(elementTypeDao.determineElementType(relationTypeDto.getTargetElementType()));

			if (logger.isDebugEnabled()) {
				logger.debug("persist " + relationType.toString());
			}
			em.persist(relationType);
			// The DTO receives the entity only here, for a newly persisted relation type; the
			// update branch leaves the DTO's cached object as it was.
			relationTypeDto.setCachedObject(relationType);
		} else {
			updateRelationType(relationType, relationTypeDto);
		}
		return relationType;
	}

	/**
	 * Callers pass the DTO's short name, which shallowmap stores as the entity's name. Same lookup
	 * pattern as the language codes: null for no match, any other failure logged and rethrown as a
	 * DDException.
	 */
	public RelationType findByName(String name) throws DDException {
		try {
			// create query
			Query q = em.createNamedQuery("RelationType.findByName");
			q.setParameter("value", GenericModel.setWorkaroundOracleEmptyStringAsNull(name));
			if (logger.isTraceEnabled()) {
				logger.trace("Before: Query: " + q.toString());
			}
			// execute query
			RelationType object = (RelationType) q.getSingleResult();
			if (logger.isTraceEnabled()) {
				logger.trace("After: Query: " + q.toString());
			}
			return object;
		} catch (NoResultException e) {
			// return
			return null;
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			throw throwDDException(e);
		}
	}

}
