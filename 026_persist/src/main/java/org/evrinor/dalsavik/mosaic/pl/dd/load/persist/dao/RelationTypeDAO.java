/*
 * Converts relation types between RelationTypeDTO and the RelationType entity, and resolves a DTO
 * into a stored type. The DTO's short name maps to the entity's name, which is also the lookup key
 * of the RelationType.findByName named query. Both mapping and resolving delegate the language
 * resource to LanguageResourceDAO and the source and target element types to ElementTypeDAO, each
 * created on the same EntityManager. determineRelationType either builds and persists a new type
 * or reconciles an existing one through updateRelationType.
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
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    //ctor
    public RelationTypeDAO(EntityManager em) {
        super(em);
    }

    private RelationType shallowmap(RelationTypeDTO relationTypeDto) {
        if (relationTypeDto == null) {
            return null;
        }
        RelationType relationType = new RelationType();
        relationType.setName(relationTypeDto.getShortName());
        return relationType;
    }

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
     * Caches the new DTO on the entity on every call; no earlier cached DTO is consulted.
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
     * Element types are compared by name only, the entity's name against the DTO's element type
     * name. On a difference, the new one is resolved through determineElementType, which may
     * persist it. The language resource is always merged: texts are updated or appended by
     * language code, and a missing resource is created from the DTO.
     */
    private void updateRelationType(RelationType relationType, RelationTypeDTO relationTypeDto) throws DDException {
        if (!StringUtils.equals(relationType.getSourceElementType().getName(), relationTypeDto.getSourceElementType().getElementTypeName())) {
            logger.info("update ReleationType '" + relationType.getName() + "': 'SourceElementType' is changed ' from '" + relationType.getSourceElementType() + "' to '" + relationTypeDto.getSourceElementType() + "'");
            relationType.setSourceElementType(new ElementTypeDAO(em).determineElementType(relationTypeDto.getSourceElementType()));
        }
        if (!StringUtils.equals(relationType.getTargetElementType().getName(), relationTypeDto.getTargetElementType().getElementTypeName())) {
            logger.info("update ReleationType '" + relationType.getName() + "': 'TargetElementType' is changed ' from '" + relationType.getTargetElementType() + "' to '" + relationTypeDto.getTargetElementType() + "'");
            relationType.setTargetElementType(new ElementTypeDAO(em).determineElementType(relationTypeDto.getTargetElementType()));
        }
        relationType.setLanguageResource(new LanguageResourceDAO(em).updateLanguageResource(relationType.getLanguageResource(), relationTypeDto.getLanguageResource()));
    }


    /**
     * Resolution order is dtoContains first, then lookup by short name, then creation. A DTO whose
     * short name has no stored row gets a new type; its language resource and element types are
     * resolved first, then the type is persisted and cached on the DTO. A DTO matching a stored
     * row updates that row instead, and that branch does not set the DTO's cached object.
     */
    public RelationType determineRelationType(RelationTypeDTO relationTypeDto) throws DDException {
        if (relationTypeDto == null) {
            return null;
        }

        RelationType relationType = (RelationType) dtoContains(relationTypeDto);
        if (relationType != null) {
            return relationType;
        }
        relationType = findByName(relationTypeDto.getShortName());
        if (relationType == null) {
            // shallowmap copies only the name; the linked entities are resolved below, before
            // persist.
            relationType = shallowmap(relationTypeDto);

            relationType.setLanguageResource(new LanguageResourceDAO(em).determineLanguageResource(relationTypeDto.getLanguageResource()));

            ElementTypeDAO elementTypeDao = new ElementTypeDAO(em);
            relationType.setSourceElementType(elementTypeDao.determineElementType(relationTypeDto.getSourceElementType()));
            relationType.setTargetElementType(elementTypeDao.determineElementType(relationTypeDto.getTargetElementType()));

            if (logger.isDebugEnabled()) {
                logger.debug("persist " + relationType.toString());
            }
            em.persist(relationType);
            relationTypeDto.setCachedObject(relationType);
        } else {
            updateRelationType(relationType, relationTypeDto);
        }
        return relationType;
    }

    /**
     * The short name is passed through GenericModel.setWorkaroundOracleEmptyStringAsNull before
     * binding. No row yields null. Every other failure, including a non-unique result, is logged
     * and rethrown as the exception from throwDDException.
     */
    public RelationType findByName(String name) throws DDException {
        try {
            Query q = em.createNamedQuery("RelationType.findByName");
            q.setParameter("value", GenericModel.setWorkaroundOracleEmptyStringAsNull(name));
            if (logger.isTraceEnabled()) {
                logger.trace("Before: Query: " + q.toString());
            }
            RelationType object = (RelationType) q.getSingleResult(); //throws NoResultException!
            if (logger.isTraceEnabled()) {
                logger.trace("After: Query: " + q.toString());
            }
            return object;
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            throw throwDDException(e);
        }
    }
}
