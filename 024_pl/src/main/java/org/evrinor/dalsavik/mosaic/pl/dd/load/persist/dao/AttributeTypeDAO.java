/*
 * Converts attribute types between DTOs and JPA entities, and finds or creates them in the
 * database. The deepmap overloads copy each direction fully, handing nested code lists and
 * language resources to CodeListDAO and LanguageResourceDAO built on the same EntityManager. The
 * entity-to-DTO direction stores its result as the entity's cached object and returns it on later
 * calls. determineAttributeType first takes the entity dtoContains gives for the DTO. Failing
 * that, it looks the name up, then either persists a new entity or merges the DTO's changes into
 * the stored one, and records the entity as the DTO's cached object.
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

public class AttributeTypeDAO extends GenericDAO {
	private final Logger logger = Logger.getLogger(this.getClass().getSimpleName());

	public AttributeTypeDAO(EntityManager em) {
		super(em);
	}

	/**
	 * Copies only name and default value; code list and language resource stay unset for the
	 * callers to fill.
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
		// Nested objects are only converted here; nothing is looked up or persisted.
		attributeType.setCodeList(new CodeListDAO(em).deepmap(attrTypeDto.getCodeList()));
		attributeType
				.setLanguageResource(new LanguageResourceDAO(em).deepmap(attrTypeDto.getLanguageResource()));
		return attributeType;
	}

	public AttributeTypeDTO deepmap(AttributeType attrType) {
		if (attrType == null) {
			return null;
		}

		// A DTO already built for this entity is reused, so the same entity always yields the same
		// DTO instance and its nested objects are not mapped again.
		if (attrType.getCachedObject() != null) {
			return (AttributeTypeDTO) attrType.getCachedObject();
		}

		AttributeTypeDTO attributeTypeDto = new AttributeTypeDTO();
		attributeTypeDto.setName(attrType.getName());
		attributeTypeDto.setDefaultValue(attrType.getDefaultValue());
		attributeTypeDto.setCodeList(new CodeListDAO(em).deepmap(attrType.getCodeList()));
		attributeTypeDto.setLanguageResource(new LanguageResourceDAO(em).deepmap(attrType.getLanguageResource()));

		attrType.setCachedObject(attributeTypeDto);

		return attributeTypeDto;
	}

	/**
	 * Copies name and default value only, and neither reads nor sets the entity's cached object,
	 * so each call returns a new DTO.
	 */
	public AttributeTypeDTO specialmap_onlyAttributes_a_TypeName(AttributeType attrType) {
		if (attrType == null) {
			return null;
		}

		AttributeTypeDTO attributeTypeDto = new AttributeTypeDTO();
		attributeTypeDto.setName(attrType.getName());
		attributeTypeDto.setDefaultValue(attrType.getDefaultValue());
		return attributeTypeDto;
	}

	/**
	 * The name is not touched because the entity was found by that name; only default value, code
	 * list and language resource can change.
	 */
	private void updateAttributeType(AttributeType attributeType, AttributeTypeDTO attrTypeDto) throws DDException {
		// update attributeType;

		if (!StringUtils.equals(attributeType.getDefaultValue(), attrTypeDto.getDefaultValue())) {
			logger.info("update AttributeType '" + attributeType.getName() + "': 'DefaultValue' is changed ' from '"
					+ attributeType.getDefaultValue() + "' to '" + attrTypeDto.getDefaultValue() + "'");
			attributeType.setDefaultValue(attrTypeDto.getDefaultValue());
		}

		// The code list counts as changed when exactly one side is null, or both exist with
		// different names. For example, stored list "A" and DTO list "B" is a change, while two
		// nulls or two lists named "A" leave the stored list as it is, even if its items differ.
		if (attributeType.getCodeList() != null && attrTypeDto.getCodeList() == null
				|| attributeType.getCodeList() == null && attrTypeDto.getCodeList() != null ||
				attributeType.getCodeList() != null && attrTypeDto.getCodeList() != null &&
						!StringUtils.equals(attributeType.getCodeList().getName(), attrTypeDto.getCodeList().getName())) {
			logger.info("update Element '" + attributeType.getName() + "': 'CodeList' is changed ' from '"
					+ attributeType.getCodeList() + "' to '" + attrTypeDto.getCodeList() + "'");
			// determineCodeList finds or creates the list for the DTO; a null DTO list gives null,
			// which removes the link.
			attributeType.setCodeList(new CodeListDAO(em).determineCodeList(attrTypeDto.getCodeList()));
		}

		// Runs on every update, so the stored language resource is always replaced by whatever
		// updateLanguageResource returns.
		attributeType.setLanguageResource(new LanguageResourceDAO(em).updateLanguageResource(
				attributeType.getLanguageResource(), attrTypeDto.getLanguageResource()));
	}

	public AttributeType determineAttributeType(AttributeTypeDTO attrTypeDto) throws DDException {
		if (attrTypeDto == null) {
			return null;
		}

		// An entity already resolved for this DTO is returned without querying or applying updates
		// again.
		AttributeType attributeType = (AttributeType) dtoContains(attrTypeDto);
		if (attributeType != null) {
			return attributeType;
		} else {
			attributeType = findByName(attrTypeDto.getName());
			if (attributeType == null) {
				attributeType = shallowmap(attrTypeDto);
				// Dependents are resolved, and created if absent, before the new attribute type is
				// persisted.
				attributeType.setCodeList(new CodeListDAO(em).determineCodeList(attrTypeDto.getCodeList()));
				attributeType.setLanguageResource(new LanguageResourceDAO(em)
						.determineLanguageResource(attrTypeDto.getLanguageResource()));

				if (logger.isDebugEnabled()) {
					logger.debug("persist " + attrTypeDto.toString());
				}

				em.persist(attributeType);
			} else {
				// update attributeType;
				updateAttributeType(attributeType, attrTypeDto);
			}

			// Remembering the entity on the DTO lets later calls with the same DTO skip the
			// lookup.
			attrTypeDto.setCachedObject(attributeType);
		}

		return attributeType;
	}

	/**
	 * Returns null when no row matches; any other failure, including more than one match from
	 * getSingleResult, is logged and rethrown as a DDException.
	 */
	public AttributeType findByName(String name) throws DDException {
		try {
			Query q = em.createNamedQuery("AttributeType.findByName");
			q.setParameter("value", GenericModel.setWorkaroundOracleEmptyStringAsNull(name));

			if (logger.isTraceEnabled()) {
				logger.trace("Before: Query: " + q.toString());
			}

			AttributeType object = (AttributeType) q.getSingleResult();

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
