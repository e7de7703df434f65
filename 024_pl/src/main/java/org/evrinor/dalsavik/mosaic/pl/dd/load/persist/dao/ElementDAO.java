/*
 * Converts between element DTOs and persistent Element entities and writes DTO trees into the
 * database. The shallowmap and deepmap overloads copy fields in either direction. They hand code
 * lists, element types, language resources and attribute types to those types' own DAOs, each
 * built on the same EntityManager. The determineElement methods resolve the parent chain first,
 * then find the child by name under its parent and update it, or create and persist it, and cache
 * the result on the DTO. findElementPerPath walks a slash-separated name path down from the root
 * level.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao;

import java.util.Iterator;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.Attribute;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.Element;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;

public class ElementDAO extends GenericDAO {
	private final Logger logger = Logger.getLogger(getClass().getSimpleName());
	private static final String sepStringRegex = "\\/";
	private static final String sepString = "/";

	public ElementDAO(EntityManager em) {
		super(em);
	}

	// shallow, without parent, without childs
	private Attribute shallowmap(AttributeDTO attributeDto) {
		if (attributeDto == null) {
			return null;
		}
		// Only the value is copied; the attribute type stays unset here and is filled in by
		// deepmap or determineAttribute.
		Attribute attribute = new Attribute();
		attribute.setValue(attributeDto.getValue());
		return attribute;
	}

	// with attributeType
	private Attribute deepmap(AttributeDTO attributeDto) {
		if (attributeDto == null) {
			return null;
		}
		Attribute attribute = shallowmap(attributeDto);
		attribute.setAttributeType(new AttributeTypeDAO(em).deepmap(attributeDto.getAttributeType()));
		return attribute;
	}

	// shallow, without parent, without childs
	private AttributeDTO shallowmap(Attribute attribute) {
		if (attribute == null) {
			return null;
		}
		AttributeDTO attributeDto = new AttributeDTO();
		attributeDto.setValue(attribute.getValue());
		attribute.setCachedObject(attributeDto);
		return attributeDto;
	}

	// with attributeType
	private AttributeDTO deepmap(Attribute attribute) {
		if (attribute == null) {
			return null;
		}
		AttributeDTO attributeDto = shallowmap(attribute);
		attributeDto.setAttributeType(new AttributeTypeDAO(em).deepmap(attribute.getAttributeType()));
		return attributeDto;
	}

	// with attributeType.typeName
	private AttributeDTO specialmap_onlyAttributes_a_TypeName(Attribute attribute) {
		if (attribute == null) {
			return null;
		}
		AttributeDTO attributeDto = shallowmap(attribute);
		attributeDto.setAttributeType(new AttributeTypeDAO(em).specialmap_onlyAttributes_a_TypeName(attribute.getAttributeType()));
		return attributeDto;
	}

	// shallow, without parent, without childs
	private Element shallowmap(ElementDTO elementDto) {
		if (elementDto == null) {
			return null;
		}
		Element element = new Element();
		// The DTO's short name becomes the entity name, which determineElement later uses as the
		// key when looking for an existing sibling under the same parent.
		element.setName(elementDto.getShortName());
		element.setOrderId(elementDto.getOrderId());
		element.setPublicDDReferenceID(elementDto.getPublicDDReferenceID());
		return element;
	}

	// with codelist, with elementtype, with languageresoure & translation(s)
	// with attribute(s)
	public Element deepmap(ElementDTO elementDto, Element parentElement) {
		if (elementDto == null) {
			return null;
		}
		Element element = shallowmap(elementDto);
		element.setCodeList(new CodeListDAO(em).deepmap(elementDto.getCodeList()));
		element.setElementType(new ElementTypeDAO(em).deepmap(elementDto.getElementType()));
		element.setLanguageResource(new LanguageResourceDAO(em).deepmap(elementDto.getLanguageResource()));
		for (AttributeDTO attributeDto : elementDto.getAttributeList()) {
			Attribute attribute = deepmap(attributeDto);
			element.getAttributeList().add(attribute);
		}
		// The given entity becomes the parent; the DTO's own parent is not looked at in this
		// overload.
		element.setParentElement(parentElement);
		return element;
	}

	/**
	 * Same mapping as the two-argument overload, but the parent comes from recursing on the DTO's
	 * parent chain. No cache is used, so each call builds new entities for every ancestor up to a
	 * DTO without a parent.
	 */
	public Element deepmap(ElementDTO elementDto) {
		if (elementDto == null) {
			return null;
		}
		Element element = shallowmap(elementDto);
		element.setCodeList(new CodeListDAO(em).deepmap(elementDto.getCodeList()));
		element.setElementType(new ElementTypeDAO(em).deepmap(elementDto.getElementType()));
		element.setLanguageResource(new LanguageResourceDAO(em).deepmap(elementDto.getLanguageResource()));
		for (AttributeDTO attributeDto : elementDto.getAttributeList()) {
			Attribute attribute = deepmap(attributeDto);
			element.getAttributeList().add(attribute);
		}
		element.setParentElement(deepmap(elementDto.getParentElement()));
		return element;
	}

	// shallow, without parent, without childs
	private ElementDTO shallowmap(Element element) {
		if (element == null) {
			return null;
		}
		ElementDTO elementDto = new ElementDTO();
		elementDto.setShortName(element.getName());
		elementDto.setOrderId(element.getOrderId());
		elementDto.setPublicDDReferenceID(element.getPublicDDReferenceID());
		return elementDto;
	}

	// with parents, without childs, with codelist, with elementtype, with
	// languageresoure & translation(s), with attribute(s)
	public ElementDTO deepmap(Element element) {
		if (element == null) {
			return null;
		}
		// An element mapped before keeps its one DTO, so source items read after it point to that DTO.
		if (element.getCachedObject() != null && ((ElementDTO) element.getCachedObject()).getParentElement() != null) {
			return (ElementDTO) element.getCachedObject();
		}
		ElementDTO elementDto = deepmapWithoutParents(element);
		// Recursion climbs to the root, and an ancestor that is already linked returns at the
		// cache check above.
		elementDto.setParentElement(deepmap(element.getParentElement()));
		return elementDto;
	}

	// without parents, without childs, with codelist, with elementtype, with
	// languageresoure & translation(s), with attribute(s)
	public ElementDTO deepmapWithoutParents(Element element) {
		if (element == null) {
			return null;
		}
		if (element.getCachedObject() != null) {
			return (ElementDTO) element.getCachedObject();
		}
		ElementDTO elementDto = shallowmap(element);
		// The DTO is cached before its nested parts are filled, so any repeat call for this entity
		// returns this same DTO object.
		element.setCachedObject(elementDto);
		elementDto.setCodeList(new CodeListDAO(em).deepmap(element.getCodeList()));
		elementDto.setElementType(new ElementTypeDAO(em).deepmap(element.getElementType()));
		elementDto.setLanguageResource(new LanguageResourceDAO(em).deepmap(element.getLanguageResource()));
		for (Attribute attribute : element.getAttributeList()) {
			AttributeDTO attributeDto = deepmap(attribute);
			elementDto.getAttributeList().add(attributeDto);
		}
		return elementDto;
	}

	// with attributeType.typeName
	public ElementDTO specialmap_onlyAttributes_a_TypeName(Element element) {
		if (element == null) {
			return null;
		}
		// Only the name, order id, reference id and attributes are copied, with attribute types
		// reduced by AttributeTypeDAO. Code list, element type, language resource and parent stay
		// unset, and no cache is read or written for the element.
		ElementDTO elementDto = shallowmap(element);
		for (Attribute attribute : element.getAttributeList()) {
			AttributeDTO attributeDto = specialmap_onlyAttributes_a_TypeName(attribute);
			elementDto.getAttributeList().add(attributeDto);
		}
		return elementDto;
	}

	/**
	 * Builds a new Attribute with the DTO's value and a type resolved by
	 * AttributeTypeDAO.determineAttributeType; the attribute is not handed to em.persist here.
	 */
	public Attribute determineAttribute(AttributeDTO attributeDto) throws DDException {
		Attribute attribute = shallowmap(attributeDto);
		attribute.setAttributeType(new AttributeTypeDAO(em).determineAttributeType(attributeDto.getAttributeType()));
		return attribute;
	}

	/**
	 * Merges DTO attributes into the entity, keyed by attribute type name. A match gets its value
	 * overwritten when it differs, including a change to null, and a DTO attribute with no match
	 * is added. Entity attributes missing from the DTO are kept. Example: entity {A=1}, DTO {A=2,
	 * B=3} gives {A=2, B=3}. If the DTO repeats a type name, the second entry matches the
	 * attribute just added and overwrites its value.
	 */
	private void updateAttributes(Element element, ElementDTO elementDto) throws DDException {
		for (AttributeDTO attributeDto : elementDto.getAttributeList()) {
			Attribute attributeFind = null;
			for (Attribute elementAttribute : element.getAttributeList()) {
				if (elementAttribute.getAttributeType().getName().equals(attributeDto.getAttributeType().getName())) {
					attributeFind = elementAttribute;
					break;
				}
			}
			if (attributeFind != null) {
				if ((attributeFind.getValue() != null && !attributeFind.getValue().equals(attributeDto.getValue()))
						|| (attributeFind.getValue() == null && attributeDto.getValue() != null)) {
					logger.info("update: Attribute '" + attributeFind.getAttributeType().getName() + "' was changes from '" + attributeFind.getValue() + "' to '"
							+ attributeDto.getValue() + "'.");
					attributeFind.setValue(attributeDto.getValue());
				}
			} else {
				element.getAttributeList().add(determineAttribute(attributeDto));
				logger.info("insert: Attribute '" + attributeDto.getAttributeType().getName() + "'='" + attributeDto.getValue() + "' was added.");
			}
		}
	}

	/**
	 * Updates a found entity field by field and logs each change. Order id and reference id are
	 * compared null-safely. The element type is compared by category only, so a new type name with
	 * the same category leaves the type in place. The code list and language resource are always
	 * replaced by what their DAOs' update methods return, and attributes are merged last.
	 */
	private void updateElement(Element element, ElementDTO elementDto) throws DDException {
		if (!ObjectUtils.equals(element.getOrderId(), elementDto.getOrderId())) {
			logger.info("update Element '" + element.getName() + "': 'OrderId' is changed ' from '" + element.getOrderId() + "' to '" + elementDto.getOrderId()
					+ "'");
			element.setOrderId(elementDto.getOrderId());
		}
		ElementTypeDAO elementTypeDao = new ElementTypeDAO(em);
		// Categories are enum constants compared by identity; on a mismatch the whole type is
		// re-resolved by name through determineElementType.
		if (element.getElementType().getCategory() != elementTypeDao.map(elementDto.getElementType().getCategory())) {
			logger.info("update Element '" + element.getName() + "': 'ElementType' is changed ' from '" + element.getElementType() + "' to '"
					+ elementDto.getElementType() + "'");
			element.setElementType(new ElementTypeDAO(em).determineElementType(elementDto.getElementType()));
		}
		if (!StringUtils.equals(element.getPublicDDReferenceID(), elementDto.getPublicDDReferenceID())) {
			logger.info("update Element '" + element.getName() + "': 'PublicDDReferenceID' is changed ' from '" + element.getPublicDDReferenceID() + "' to '"
					+ elementDto.getPublicDDReferenceID() + "'");
			element.setPublicDDReferenceID(elementDto.getPublicDDReferenceID());
		}

		element.setCodeList(new CodeListDAO(em).updateCodeList(element.getCodeList(), elementDto.getCodeList()));
		element.setLanguageResource(new LanguageResourceDAO(em).updateLanguageResource(element.getLanguageResource(), elementDto.getLanguageResource()));

		updateAttributes(element, elementDto);
	}

	/**
	 * Resolves one DTO to a managed entity. An entity cached on the DTO and still managed is
	 * returned unchanged. Otherwise a child with the same short name under the parent is looked up
	 * and updated. Failing that, a new entity with its resolved code list, type, language resource
	 * and attributes is persisted under the parent.
	 */
	public Element determineElement(ElementDTO elementDto, Element parentElement) throws DDException {
		if (elementDto == null) {
			return null;
		}
		Element element = (Element) dtoContains(elementDto);
		if (element != null) {
			return element;
		}

		element = findChildElementByName(parentElement, elementDto.getShortName());
		if (element == null) {
			element = shallowmap(elementDto);
			element.setCodeList(new CodeListDAO(em).determineCodeList(elementDto.getCodeList()));
			element.setElementType(new ElementTypeDAO(em).determineElementType(elementDto.getElementType()));
			element.setLanguageResource(new LanguageResourceDAO(em).determineLanguageResource(elementDto.getLanguageResource()));
			for (AttributeDTO attributeDto : elementDto.getAttributeList()) {
				element.getAttributeList().add(determineAttribute(attributeDto));
			}
			element.setParentElement(parentElement);
			em.persist(element);
		} else {
			updateElement(element, elementDto);
		}
		// With the entity cached on the DTO, dtoContains answers the next call for the same DTO
		// without another lookup or update.
		elementDto.setCachedObject(element);
		return element;
	}

	public Element determineElement(ElementDTO elementDto) throws DDException {
		if (elementDto == null) {
			return null;
		}
		// The parent chain is resolved first, with the innermost call at the root, so each
		// ancestor is found or persisted before its child is looked up. A DTO without a parent
		// resolves against the root level, because determineElement(null) gives a null parent.
		return determineElement(elementDto, determineElement(elementDto.getParentElement()));
	}

	/**
	 * With a parent, only its loaded child list is scanned for an exact name match and no query
	 * runs, so an unknown name or a null list gives null. With no parent, the root-level named
	 * query is used.
	 */
	private Element findChildElementByName_pre_childs(Element element, String name) throws DDException {
		Element ret = null;
		if (element != null) {
			if (element.getChildElementList() != null) {
				Iterator iterator = element.getChildElementList().iterator();
				while (iterator.hasNext()) {
					Element elem = (Element) iterator.next();
					if (elem.getName().equals(name)) {
						ret = elem;
						break;
					}
				}
			}
		} else {
			ret = findChildElementByName_pre_query(element, name);
		}
		return ret;
	}

	private Element findChildElementByName_pre_query(Element element, String name) throws DDException {

		try {
			// The query depends on whether a parent is given; only the parent-bound query takes
			// the pid parameter, and both bind the name.
			Query q = em.createNamedQuery(element != null ? "Element.findByGivenParent" : "Element.findByRootParent");
			if (element != null)
				q.setParameter("pid", element);
			q.setParameter("name", GenericModel.setWorkaroundOracleEmptyStringAsNull(name));
			if (logger.isTraceEnabled()) {
				logger.trace("Before: Query: " + q.toString());
			}
			Element object = (Element) q.getSingleResult();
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

	public Element findChildElementByName(Element element, String name) throws DDException {
		return findChildElementByName_pre_childs(element, name);
	}

	/**
	 * Resolves the first name of the path under the given parent and recurses with the rest.
	 * Example: 'a/b' finds 'a' at the root level, then 'b' among a's children, and returns b. A
	 * segment that cannot be found is logged and raised as DDException(6). A null or empty path
	 * yields null.
	 */
	private Element recursiveFindElement(Element parentElement, String path) throws DDException {
		if (path == null || path.equals(""))
			return null;
		int sepPos = path.indexOf('/');
		String elementName = "";
		if (sepPos < 0)
			elementName = path;
		else
			elementName = path.substring(0, sepPos);
		Element childElement = findChildElementByName(parentElement, elementName);
		if (childElement == null) {
			logger.error("Could not find element path '" + path + "' in DB");
			throw new DDException(6);
		}
		if (sepPos < 0) {
			return childElement;
		}
		return recursiveFindElement(childElement, path.substring(sepPos + 1, path.length()));
	}

	// collapses repeated separators and strips leading/trailing ones
	private String normalizeDDPath(String path) {
		// Null or blank input gives null, so findElementPerPath then returns null without a query.
		if (path == null || path.trim().length() == 0)
			return null;
		String ret = new String(path.trim());
		// Example: ' //a///b/ ' trims to '//a///b/', collapses to '/a/b/', then loses one slash at
		// each end to give 'a/b'. After collapsing, at most one slash can sit at either end, so
		// one replaceFirst per end is enough.
		ret = ret.replaceAll("\\" + sepString + "+", sepString);
		ret = ret.replaceFirst("^\\" + sepString, "");
		ret = ret.replaceFirst("\\" + sepString + "$", "");
		return ret;
	}

	public Element findElementPerPath(String path) throws DDException {
		// Paths are absolute: the search always starts at the root level with no parent.
		path = normalizeDDPath(path);
		return recursiveFindElement(null, path);
	}

}
