/*
 * Converts attribute types between the AttributeTypeDTO used by callers and the AttributeType
 * entity, and reconciles incoming DTOs with rows already stored. determineAttributeType is the
 * write path: it looks the type up by name, then persists a new entity or updates the found one.
 * The nested code list and language resource go to CodeListDAO and LanguageResourceDAO, which are
 * built on the same EntityManager. The entity-to-DTO deepmap caches its result on the entity, so
 * repeated conversion of one entity reuses one DTO.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.AttributeType;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;

// TODO: Generic DAO laut Check vervollständigen
/**
 * DAO class for entity {@link AttributeType}
 */
public class AttributeTypeDAO extends GenericDAO {

    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    /**
     * Constructor
     * 
     * @param em
     */
    public AttributeTypeDAO(EntityManager em) {
        super(em);
    }

    /**
     * Copies only the scalar fields; code list and language resource are left unset for the caller
     * to fill by mapping or by lookup.
     */
    private AttributeType shallowmap(AttributeTypeDTO attrTypeDto) {
        if (attrTypeDto == null) {
            return null;
        }
        AttributeType attributeType = new AttributeType();
        attributeType.setName(attrTypeDto.getName());
        attributeType.setDefaultValue(attrTypeDto.getDefaultValue());
        return attributeType;
    }

    public AttributeType deepmap(AttributeTypeDTO attrTypeDto) {
        if (attrTypeDto == null) {
            return null;
        }
        AttributeType attributeType = shallowmap(attrTypeDto);
        attributeType.setCodeList(new CodeListDAO(em).deepmap(attrTypeDto.getCodeList()));
        attributeType.setLanguageResource(new LanguageResourceDAO(em).deepmap(attrTypeDto.getLanguageResource()));
        return attributeType;
    }

    public AttributeTypeDTO deepmap(AttributeType attrType) {
        if (attrType == null) {
            return null;
        }
        // A DTO built earlier for this same entity is returned as is, so an entity reached several
        // times while mapping a larger graph yields one shared DTO instead of copies.
        if (attrType.getCachedObject() != null) {
            // TODO Warum ist hier ein cast notwendig?????????
            return (AttributeTypeDTO) attrType.getCachedObject();
        }
        AttributeTypeDTO attributeTypeDto = new AttributeTypeDTO();
        attributeTypeDto.setName(attrType.getName());
        attributeTypeDto.setDefaultValue(attrType.getDefaultValue());
        attributeTypeDto.setCodeList(new CodeListDAO(em).deepmap(attrType.getCodeList()));
        attributeTypeDto.setLanguageResource(new LanguageResourceDAO(em).deepmap(attrType.getLanguageResource()));
        // Cached only after the nested objects are mapped, so a later call that hits the cache
        // gets a complete DTO.
        attrType.setCachedObject(attributeTypeDto);
        return attributeTypeDto;
    }

    /**
     * überträgt nur TypeName und Attributes
     *
     * @param attrType
     * @return
     */
    public AttributeTypeDTO specialmap_onlyAttributes_a_TypeName(AttributeType attrType) {
        if (attrType == null) {
            return null;
        }
        // Leaves code list and language resource null on the DTO and does not cache the result on
        // the entity.
        AttributeTypeDTO attributeTypeDto = new AttributeTypeDTO();
        attributeTypeDto.setName(attrType.getName());
        attributeTypeDto.setDefaultValue(attrType.getDefaultValue());
        return attributeTypeDto;
    }

    private void updateAttributeType(AttributeType attributeType, AttributeTypeDTO attrTypeDto) throws DDException {
        if (!StringUtils.equals(attributeType.getDefaultValue(), attrTypeDto.getDefaultValue())) {
            logger.info("update AttributeType '" + attributeType.getName() + "': 'DefaultValue' is changed ' from '" + attributeType.getDefaultValue() + "' to '" + attrTypeDto.getDefaultValue() + "'");
            attributeType.setDefaultValue(attrTypeDto.getDefaultValue());
        }
        // The code list counts as changed when exactly one side has one, or both have one with
        // different names; e.g. existing "A" and incoming "B" switch to the list determined for
        // "B", while equal names leave the list untouched even if its items differ.
        if  
              ( ( attributeType.getCodeList() != null && attrTypeDto.getCodeList() == null)
             || (attributeType.getCodeList() == null && attrTypeDto.getCodeList() != null)
             || (attributeType.getCodeList() != null && attrTypeDto.getCodeList() != null && !StringUtils.equals(attributeType.getCodeList().getName(), attrTypeDto.getCodeList().getName() ))
              )
         {
            logger.info("update Element '" + attributeType.getName() + "': 'CodeList' is changed ' from '" + attributeType.getCodeList() + "' to '" + attrTypeDto.getCodeList() + "'");
            attributeType.setCodeList(new CodeListDAO(em).determineCodeList(attrTypeDto.getCodeList()));
        }
        // update
        attributeType.setLanguageResource(new LanguageResourceDAO(em).updateLanguageResource(attributeType.getLanguageResource(), attrTypeDto.getLanguageResource()));
    }

    /**
     * Returns the entity for a DTO: one already linked to it, otherwise the one found by name
     * after updating it, or a newly built one persisted together with its determined code list and
     * language resource.
     */
    public AttributeType determineAttributeType(AttributeTypeDTO attrTypeDto) throws DDException {
        if (attrTypeDto == null) {
            return null;
        }
        AttributeType attributeType = (AttributeType) dtoContains(attrTypeDto);
        if (attributeType != null) {
            return attributeType;
        }
        // Order matters: the DTO link is checked before querying, so a DTO handled earlier is
        // neither queried nor updated again.
        attributeType = findByName(attrTypeDto.getName());
        if (attributeType == null) {
            attributeType = shallowmap(attrTypeDto);
            attributeType.setCodeList(new CodeListDAO(em).determineCodeList(attrTypeDto.getCodeList()));
            attributeType.setLanguageResource(new LanguageResourceDAO(em).determineLanguageResource(attrTypeDto.getLanguageResource()));
            if (logger.isDebugEnabled()) {
                logger.debug("persist " + attrTypeDto.toString());
            }
            em.persist(attributeType);
        } else {
            updateAttributeType(attributeType, attrTypeDto);
        }
        // The entity is recorded on the DTO only after it has been persisted or updated.
        attrTypeDto.setCachedObject(attributeType);
        return attributeType;
    }

    public AttributeType findByName(String name) throws DDException {
        try {
            Query q = em.createNamedQuery("AttributeType.findByName");
            q.setParameter("value",GenericModel.setWorkaroundOracleEmptyStringAsNull(name));
            if (logger.isTraceEnabled()) {
                logger.trace("Before: Query: "+ q.toString());                
            }
            // getSingleResult needs exactly one row: none becomes null below, while more than one
            // throws a NonUniqueResultException that the generic catch logs and replaces with the
            // exception from throwDDException.
            AttributeType object = (AttributeType) q.getSingleResult();
            if (logger.isTraceEnabled()) {
                logger.trace("After: Query: "+ q.toString());                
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
