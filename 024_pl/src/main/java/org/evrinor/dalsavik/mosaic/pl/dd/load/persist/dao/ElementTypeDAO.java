/*
 * Maps element types between DTO and entity form, and finds or creates them in the database by
 * name. The two map overloads translate the category enums constant by constant: null stays null,
 * and any unlisted constant becomes UNDEFINED. shallowmap and deepmap build on them, with deepmap
 * adding the language resource through LanguageResourceDAO. determineElementType reuses a managed
 * entity cached on the DTO; otherwise it looks the type up by name and either updates it or
 * persists a new one, then caches the result on the DTO.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementTypeCategoryDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.ElementType;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.ElementTypeCategory;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;

public class ElementTypeDAO extends GenericDAO {

	private final Logger logger = Logger.getLogger(getClass().getSimpleName());

	public ElementTypeDAO(EntityManager em) {
		super(em);
	}

	/**
	 * Package-private; ElementDAO.updateElement uses it to compare a DTO category with the stored
	 * one.
	 */
	ElementTypeCategory map(ElementTypeCategoryDTO elemTypeCatDto) {
		if (elemTypeCatDto == null)
			return null;
		ElementTypeCategory elemTypeCat;
		switch (elemTypeCatDto) {
		case DOMAIN:
			elemTypeCat = ElementTypeCategory.DOMAIN;
			break;
		case PROJECT:
			elemTypeCat = ElementTypeCategory.PROJECT;
			break;
		case SOURCE:
			elemTypeCat = ElementTypeCategory.SOURCE;
			break;
		case SOURCE_VERSION:
			elemTypeCat = ElementTypeCategory.SOURCE_VERSION;
			break;
		case ITEM_GROUP:
			elemTypeCat = ElementTypeCategory.ITEM_GROUP;
			break;
		case ITEM:
			elemTypeCat = ElementTypeCategory.ITEM;
			break;
		case ITEM_VERSION:
			elemTypeCat = ElementTypeCategory.ITEM_VERSION;
			break;
		default:
			elemTypeCat = ElementTypeCategory.UNDEFINED;
			break;
		}

		return elemTypeCat;
	}

	// without languageresource & translation(s)
	public ElementType shallowmap(ElementTypeDTO elemTypeDto) {
		if (elemTypeDto == null) {
			return null;
		}
		ElementType elemType = new ElementType();
		elemType.setName(elemTypeDto.getElementTypeName());
		elemType.setCategory(map(elemTypeDto.getCategory()));
		return elemType;
	}

	// with languageresource & translation(s)
	public ElementType deepmap(ElementTypeDTO elemTypeDto) {
		if (elemTypeDto == null) {
			return null;
		}
		ElementType elemType = shallowmap(elemTypeDto);
		elemType.setLanguageResource(new LanguageResourceDAO(em).deepmap(elemTypeDto.getLanguageResource()));
		return elemType;
	}

	public ElementTypeCategoryDTO map(ElementTypeCategory elemTypeCategory) {
		if (elemTypeCategory == null)
			return null;
		ElementTypeCategoryDTO elemTypeCatDto;
		switch (elemTypeCategory) {
		case DOMAIN:
			elemTypeCatDto = ElementTypeCategoryDTO.DOMAIN;
			break;
		case PROJECT:
			elemTypeCatDto = ElementTypeCategoryDTO.PROJECT;
			break;
		case SOURCE:
			elemTypeCatDto = ElementTypeCategoryDTO.SOURCE;
			break;
		case SOURCE_VERSION:
			elemTypeCatDto = ElementTypeCategoryDTO.SOURCE_VERSION;
			break;
		case ITEM:
			elemTypeCatDto = ElementTypeCategoryDTO.ITEM;
			break;
		case ITEM_GROUP:
			elemTypeCatDto = ElementTypeCategoryDTO.ITEM_GROUP;
			break;
		case ITEM_VERSION:
			elemTypeCatDto = ElementTypeCategoryDTO.ITEM_VERSION;
			break;
		default:
			elemTypeCatDto = ElementTypeCategoryDTO.UNDEFINED;
			break;
		}

		return elemTypeCatDto;
	}

	// with languageresource & translation(s)
	public ElementTypeDTO deepmap(ElementType elemType) {
		if (elemType == null) {
			return null;
		}
		// A DTO cached on the entity is returned unchanged, so a type shared by many elements maps
		// to one DTO.
		if (elemType.getCachedObject() != null) {
			return (ElementTypeDTO) elemType.getCachedObject();
		}
		ElementTypeDTO elemTypeDto = new ElementTypeDTO();
		elemTypeDto.setElementTypeName(elemType.getName());
		elemTypeDto.setCategory(map(elemType.getCategory()));
		elemTypeDto.setLanguageResource(new LanguageResourceDAO(em).deepmap(elemType.getLanguageResource()));
		elemType.setCachedObject(elemTypeDto);
		// Only the ITEM category sets the flag; ITEM_GROUP and ITEM_VERSION leave it false.
		elemTypeDto.setIsItem(elemType.getCategory() == ElementTypeCategory.ITEM);
		return elemTypeDto;
	}

	/**
	 * The name is the lookup key and is never changed here. The category is compared null-safely
	 * after mapping and replaced when it differs. The language resource is always replaced by
	 * LanguageResourceDAO's update result.
	 */
	private void updateElementType(ElementType elemType, ElementTypeDTO elemTypeDto) throws DDException {
		if (!ObjectUtils.equals(elemType.getCategory(), map(elemTypeDto.getCategory()))) {
			logger.info("update ElementType '" + elemType.getName() + "': 'Category' is changed ' from '" + elemType.getCategory() + "' to '" + elemTypeDto.getCategory()
					+ "'");
			elemType.setCategory(map(elemTypeDto.getCategory()));
		}

		elemType.setLanguageResource(new LanguageResourceDAO(em).updateLanguageResource(elemType.getLanguageResource(), elemTypeDto.getLanguageResource()));

	}

	public ElementType determineElementType(ElementTypeDTO elemTypeDto) throws DDException {
		if (elemTypeDto == null)
			return null;

		// When a DTO object is shared by many elements, only the first call runs the lookup and
		// update while the cached entity stays managed.
		ElementType elemType = (ElementType) dtoContains(elemTypeDto);
		if (elemType != null) {
			return elemType;
		}

		elemType = findByName(elemTypeDto.getElementTypeName());
		if (elemType == null) {
			// A new type gets its language resource resolved through LanguageResourceDAO before it
			// is persisted.
			elemType = shallowmap(elemTypeDto);
			elemType.setLanguageResource(new LanguageResourceDAO(em).determineLanguageResource(elemTypeDto.getLanguageResource()));
			if (logger.isDebugEnabled())
				logger.debug("persist " + elemType.toString());
			em.persist(elemType);
		} else {
			updateElementType(elemType, elemTypeDto);
		}
		elemTypeDto.setCachedObject(elemType);
		return elemType;
	}

	/**
	 * Looks a type up by exact name through a named query. No match yields null; several matches
	 * or other query failures are logged and turned into a DDException by throwDDException.
	 */
	public ElementType findByName(String name) throws DDException {
		try {
			Query q = em.createNamedQuery("ElementType.findByName");
			q.setParameter("value", GenericModel.setWorkaroundOracleEmptyStringAsNull(name));
			if (logger.isTraceEnabled()) {
				logger.trace("Before: Query: " + q.toString());
			}
			ElementType object = (ElementType) q.getSingleResult();
			if (logger.isTraceEnabled()) {
				logger.trace("After: Query: " + q.toString());
			}
			return object;
		} catch (NoResultException nre) {
			return null;
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			throw throwDDException(e);
		}
	}
	
	
}
