/*
 * Enriches a data-dictionary container with rules read from a lookup XML file. startModification
 * unmarshals the lookup, trims its language texts and merges code-list items into matching code
 * lists. It then walks the element tree twice, depth-first, building slash-separated paths and
 * applying each matching lookup element. The first walk applies plain SET rules to single
 * elements; the second applies SETUP rules (element and its ancestors) and SETDOWN rules (element
 * and its descendants), which may also move elements under a new parent path. Attributes,
 * attribute types, code lists and language resources are looked up in the shared DDContainer and
 * are created and registered when absent, otherwise updated in place with a warning.
 * setDdContainer and a lookup file name must be set before startModification, which finally
 * regenerates reference IDs if elements were added, then closes and validates the container.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.middle.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.convert.middle.AbstractModifier;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListItemDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageCodeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.lookup.LookupCodeListDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.lookup.LookupContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.lookup.LookupElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.lookup.LookupOperationSetType;

public class ModElementEnhancer extends AbstractModifier
{
	private final Logger logger = Logger.getLogger(this.getClass().getSimpleName());

    //---- Variablen ----
    /** reference to DD container which is to be worked on. */
	private DDContainer ddContainer;
	/**
	 * Path or resource name of the lookup XML; startModification reads it, so it must be set
	 * through the constructor or setLookupXMLFile first.
	 */
	private String lookupXmlFile;
	/**
	 * Lookup rules loaded by startModification; the matching and code-list methods read this
	 * field, so they only work after loading.
	 */
	private LookupContainerDTO lookupContainer;
	/**
	 * Set when a move to a new element path registers elements; it is reset before the element
	 * walks and decides whether public reference IDs are regenerated at the end.
	 */
	private boolean wasNewElementsAdded;

	public ModElementEnhancer()
	{
		super();
	}

	public ModElementEnhancer(String lookupXmlFile)
	{
		this.lookupXmlFile = lookupXmlFile;
	}

	/**
	 * Resolves the name first as a file path, then as a class-relative resource path, and
	 * otherwise as a class-loader resource with its first character dropped, so "/x.xml" is loaded
	 * as "x.xml"; the stream is then unmarshalled with JAXB. Any failure is rethrown wrapped in a
	 * plain Exception, and errors while closing the stream are ignored.
	 */
	private LookupContainerDTO readG2D2LookupXMLFile(final String fileName) throws Exception
	{
		JAXBContext context = JAXBContext.newInstance(LookupContainerDTO.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();

		InputStream stream = null;
		try
		{
			File file = new File(fileName);
			if(!file.exists()) {
				file = new File(getClass().getResource(fileName).getPath());
			}
			if(file.exists())
				stream = new FileInputStream(file);
			else
				stream = getClass().getClassLoader().getResourceAsStream(fileName.substring(1));
			return (LookupContainerDTO) unmarshaller.unmarshal(stream);
		}
		catch(Exception e)
		{
			throw new Exception(e);
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch(Exception ee)
			{
				// nix-tun
			}
		}
	}

	/**
	 * For REGEXP the match string must match the whole path, for FIX the path must be equal; any
	 * other match type is logged and counts as no match.
	 */
	private boolean isMatchingPath(final LookupElementDTO lookupElem, final String path)
	{
		switch(lookupElem.getMatchType())
		{
			case REGEXP:
				return path.matches(lookupElem.getMatchString());
			case FIX:
				return path.equals(lookupElem.getMatchString());
			default:
				// should not happen
				logger.error("unknown 'LookupMatchType': " + lookupElem.getMatchType() + "-> ignored");
		}

		return false;
	}

	/**
	 * Uses the element rule's match type for the code-list name too. Example: with "Col.*" and
	 * REGEXP, a code list named "Colors" matches. An element without a code list matches only an
	 * empty or "null" match string, and an element with a code list never matches such a string.
	 */
	private boolean isMatchingCodeListName(final LookupElementDTO lookupElem, final CodeListDTO codeList)
	{
		// an empty or "null" match string matches only elements without a codelist
		if(lookupElem.getMatchCodeList().equals("") || lookupElem.getMatchCodeList().equals("null")) {
			if(codeList == null) {
				return true;
			}
		} else if(codeList != null) {
			switch(lookupElem.getMatchType())
			{
				case REGEXP:
					return codeList.getName().matches(lookupElem.getMatchCodeList());
				case FIX:
					return codeList.getName().equals(lookupElem.getMatchCodeList());
				default:
					// should not happen
					logger.error("unknown 'LookupMatchType': " + lookupElem.getMatchType() + "-> ignored");
			}
		}

		return false;
	}

	/**
	 * Same name test for code-list rules, using the rule's own match type and string; the code
	 * list passed in must not be null.
	 */
	private boolean isMatchingCodeListName(final LookupCodeListDTO lookupCodeList, final CodeListDTO codeList)
	{
		switch(lookupCodeList.getMatchType())
		{
			case REGEXP:
				return codeList.getName().matches(lookupCodeList.getMatchString());
			case FIX:
				return codeList.getName().equals(lookupCodeList.getMatchString());
			default:
				// should not happen
				logger.error("unknown 'LookupMatchType': " + lookupCodeList.getMatchType() + "-> ignored");
		}

		return false;
	}

	private static enum OperationTypeGroupEnum
	{
		step1_normal_set, // 'SET' or ' null'
		step2_path_modifications //'SETDOWN' or ' SETUP'
	}

	/**
	 * Assigns each operation type to a pass: SET and an absent type go to the first pass, SETUP
	 * and SETDOWN to the second, so a rule of any of these types is applied in one pass only.
	 */
	private boolean isOperationTypePartOfStep(final LookupOperationSetType lookupOperationSetType, final OperationTypeGroupEnum operationTypeGroup) throws Exception
	{
		switch(operationTypeGroup)
		{
			case step1_normal_set:
				return lookupOperationSetType == LookupOperationSetType.SET || lookupOperationSetType == null;
			case step2_path_modifications:
				return lookupOperationSetType == LookupOperationSetType.SETUP || lookupOperationSetType == LookupOperationSetType.SETDOWN;
			default:
				throw new Exception("OperationTypeGroup='" + operationTypeGroup.toString() + "' is unknown");
		}
	}

	/**
	 * Collects, in lookup order, the rules of the given pass for which every set criterion matches
	 * the element: path, code-list name, and element type category compared case-insensitively. A
	 * null criterion is not checked, so a rule with none set matches every element of its pass.
	 */
	private List<LookupElementDTO> findMatchingElements(final String path, final ElementDTO element, final OperationTypeGroupEnum operationTypeGroup) throws Exception
	{
		List<LookupElementDTO> retElems = new ArrayList<LookupElementDTO>();
		for(LookupElementDTO lookupElem : lookupContainer.getElementMatches())
		{
			if(!isOperationTypePartOfStep(lookupElem.getOperationSetType(), operationTypeGroup))
			{
				continue;
			}

			if((lookupElem.getMatchString() != null) && (!isMatchingPath(lookupElem, path)))
			{
				continue;
			}
			if((lookupElem.getMatchCodeList() != null) && (!isMatchingCodeListName(lookupElem, element.getCodeList())))
			{
				continue;
			}

			if((lookupElem.getMatchElementTypeCategory() != null) && (!lookupElem.getMatchElementTypeCategory().equalsIgnoreCase(element.getElementType().getCategory().toString())))
			{
				continue;
			}

			retElems.add(lookupElem);
		}

		return retElems;
	}

	/**
	 * An existing resource is updated in place; otherwise a new resource with the incoming ID is
	 * created and registered, which requires the incoming resource and its ID. For each incoming
	 * text, the language code is looked up or registered, and an existing code's long name is
	 * overwritten if it differs. A text for a code already present overwrites that value;
	 * otherwise the incoming text entry itself is appended.
	 */
	private LanguageResourceDTO addLanguageResource(final LanguageResourceDTO existingLanguageResource, final LanguageResourceDTO toaddedLanguageResource) throws Exception
	{
		LanguageResourceDTO languageResource;

		if(existingLanguageResource != null)
		{
			languageResource = existingLanguageResource;
		}
		else
		{
			if(toaddedLanguageResource == null || toaddedLanguageResource.getId() == null)
			{
				throw new Exception("missing LanguageResource or LanguageResource-OID");
			}

			languageResource = new LanguageResourceDTO();
			languageResource.setId(toaddedLanguageResource.getId());
			ddContainer.registerDTOObject(languageResource);
		}

		if(toaddedLanguageResource != null && toaddedLanguageResource.getLanguageTextList() != null)
		{
			for(LanguageResourceContainerDTO toaddedLangResCont : toaddedLanguageResource.getLanguageTextList())
			{
				boolean bFound = false;

				LanguageCodeDTO langCode = ddContainer.findLanguageCode(toaddedLangResCont.getKey().getCode());
				if(langCode == null)
				{
					langCode = new LanguageCodeDTO();
					langCode.setCode(toaddedLangResCont.getKey().getCode());
					langCode.setLongName(toaddedLangResCont.getKey().getLongName());
					langCode.setId(toaddedLangResCont.getKey().getId());
					ddContainer.registerDTOObject(langCode);
				}
				else
				{
					if(!langCode.getLongName().equals(toaddedLangResCont.getKey().getLongName()))
					{
						logger.warn("LanguageCode '" + langCode.getCode() + "' long name is different " + " -> value was updated " + "( \"" + langCode.getLongName() + "\" != \""
								+ toaddedLangResCont.getKey().getLongName() + "\")");
						langCode.setLongName(toaddedLangResCont.getKey().getLongName());
					}
				}

				for(LanguageResourceContainerDTO existingLangResCont : languageResource.getLanguageTextList())
				{
					if(toaddedLangResCont.getKey().getCode().equals(existingLangResCont.getKey().getCode()))
					{
						if(!toaddedLangResCont.getValue().equals(existingLangResCont.getValue()))
						{
							logger.warn("LanguageResourceContainer '" + languageResource.getId() + "' text is different " + " -> value was updated " + "( \""
									+ existingLangResCont.getValue() + "\" != \"" + toaddedLangResCont.getValue() + "\")");
							existingLangResCont.setValue(toaddedLangResCont.getValue());
						}

						bFound = true;
						break;
					}
				}

				if(!bFound)
				{
					// The incoming entry is rekeyed to the container's language code, found or
					// just registered, before being attached to the resource.
					toaddedLangResCont.setKey(langCode);
					languageResource.getLanguageTextList().add(toaddedLangResCont);
				}
			}
		}
		return languageResource;
	}

	/**
	 * Checks the incoming type's required fields, then returns the container's type of that name.
	 * If there is none, a type is built from the incoming name, default value, ID and a newly
	 * registered language resource, and then registered.
	 */
	private AttributeTypeDTO determineAttributeTypeDto(AttributeTypeDTO attributeTypeDTO) throws Exception
	{
		ddContainer.checkAttributeForMustHaveAttributes(attributeTypeDTO);
		AttributeTypeDTO attrTypeDto = ddContainer.findAttributeType(attributeTypeDTO.getName());
		if(attrTypeDto == null)
		{
			attrTypeDto = new AttributeTypeDTO();
			attrTypeDto.setDefaultValue(attributeTypeDTO.getDefaultValue());
			attrTypeDto.setName(attributeTypeDTO.getName());
			attrTypeDto.setLanguageResource(addLanguageResource(null, attributeTypeDTO.getLanguageResource()));
			attrTypeDto.setId(attributeTypeDTO.getId());
			ddContainer.registerDTOObject(attrTypeDto);
		}

		return attrTypeDto;
	}
	
	/**
	 * Each item's decode is replaced by a registered language resource built from it before the
	 * list itself is registered, so an item whose decode is null or lacks an ID makes this throw.
	 */
	private void registerCodeList(CodeListDTO codeList) throws Exception
	{
		for(CodeListItemDTO codeListItem: codeList.getCodeListItemList())
		{
			codeListItem.setDecode(addLanguageResource(null, codeListItem.getDecode()));
		}
		
		ddContainer.registerDTOObject(codeList);
	}

	private void registerAttributeType(final AttributeTypeDTO attributeType) throws Exception
	{
		registerCodeList(attributeType.getCodeList());					
		ddContainer.registerDTOObject(attributeType.getLanguageResource());		
		ddContainer.registerDTOObject(attributeType);
	}

	/**
	 * An existing code list is kept unchanged. Only when there is none and the lookup supplies one
	 * is the container's matching list reused, if findCodeList finds one; otherwise the lookup's
	 * list is registered and used. The result is null when both inputs are null.
	 */
	private CodeListDTO addCodeListDto(CodeListDTO existingCodeList, CodeListDTO toaddedLookupCodeList, final String codeListOwner) throws Exception
	{
		CodeListDTO retCodeList = existingCodeList;
		if((existingCodeList == null) && (toaddedLookupCodeList != null))
		{
			CodeListDTO codeListDto = ddContainer.findCodeList(toaddedLookupCodeList);
			logger.warn(codeListOwner + " '" + toaddedLookupCodeList.getName() + "' codelist is different " + " -> value was updated " + "(null != " + toaddedLookupCodeList.toShortString()
					+ ")");
			if(codeListDto == null)
			{				
				retCodeList = toaddedLookupCodeList;
				registerCodeList(retCodeList);
			}
			else
			{
				retCodeList = codeListDto;
			}
		}
		
		return retCodeList;
	}

	/**
	 * Applies one rule to an element, mutating it in place and returning that same element. Each
	 * rule attribute resolves its attribute type and syncs the type's default value, code list and
	 * language resource to the rule. It then updates the value of the element's attribute of that
	 * type, or adds a new registered attribute. Afterwards the element's code list and language
	 * resource are merged, and a move path, if given, reparents the element.
	 */
	private ElementDTO addElementDto(final ElementDTO existingElem, final LookupElementDTO lookupElementDto) throws Exception
	{
		ElementDTO retElem = existingElem;

		if((retElem.getAttributeList() == null) && (lookupElementDto.getAttributeList() != null))
		{
			retElem.setAttributeList(new ArrayList<AttributeDTO>());
		}

		if(lookupElementDto.getAttributeList() != null)
		{
			for(AttributeDTO matchAttr : lookupElementDto.getAttributeList())
			{
				AttributeDTO existingAttr = null;
				AttributeTypeDTO attrType = determineAttributeTypeDto(matchAttr.getAttributeType());
				if(attrType != null)
				{
					// True when exactly one of the two default values is null, or when both are
					// set and differ; the rule's default then replaces the stored one.
					if((attrType.getDefaultValue() != null && matchAttr.getAttributeType().getDefaultValue() == null) || (attrType.getDefaultValue() == null && matchAttr.getAttributeType().getDefaultValue() != null)
							|| (attrType.getDefaultValue() != null && matchAttr.getAttributeType().getDefaultValue() != null) && !attrType.getDefaultValue().equals(matchAttr.getAttributeType().getDefaultValue()))
					{
						logger.warn("AttributeType '" + attrType.getName() + "' default value is different " + " -> value was updated " + "(" + attrType.getDefaultValue() + "!="
								+ matchAttr.getAttributeType().getDefaultValue() + ")");
						attrType.setDefaultValue(matchAttr.getAttributeType().getDefaultValue());
					}

					attrType.setCodeList(addCodeListDto(attrType.getCodeList(), matchAttr.getAttributeType().getCodeList(), "AttributeType"));
					attrType.setLanguageResource(addLanguageResource(attrType.getLanguageResource(), matchAttr.getAttributeType().getLanguageResource()));
				}
				else
				{
					registerAttributeType(matchAttr.getAttributeType());
				}

				existingAttr = ddContainer.findAttribute(attrType.getName(), retElem);
				if(existingAttr != null)
				{
					AttributeDTO attr = existingAttr;
					logger.info("Attribute '" + existingAttr.getAttributeType().getName() + "' already exist on element " + "'" + retElem.getPublicDDReferenceID() + "' -> value was updated");
					attr.setValue(matchAttr.getValue());
				}
				else
				{
					AttributeDTO attr = new AttributeDTO();
					attr.setValue(matchAttr.getValue());
					attr.setAttributeType(attrType);
					attr.setId(matchAttr.getId());
					ddContainer.registerDTOObject(attr);
					retElem.getAttributeList().add(attr);
				}
			}
		}

		retElem.setCodeList(addCodeListDto(retElem.getCodeList(), lookupElementDto.getCodeList(), "Element"));
		retElem.setLanguageResource(addLanguageResource(existingElem.getLanguageResource(), lookupElementDto.getLanguageResource()));

		if(lookupElementDto.getMoveAtElement() != null)
		{
			// MoveAtElement
			// 1. for all elements in moveElement-Path
			//    1.1 search an existing Element in (new) Path if yes: set this at new parent element
			// 
			// 2. if not found, create all elements in a index-order
			
			ElementDTO elementPath = lookupElementDto.getMoveAtElement();
			
			// Collects the move path root-first by following parent links and inserting at the
			// head; a path C whose parent is B, whose parent is A, yields A, B, C.
			List<ElementDTO> srcElements = new LinkedList<ElementDTO>();
			ElementDTO srcRunningElement = elementPath;
			while(srcRunningElement != null)
			{
				srcElements.add(0, srcRunningElement);
				srcRunningElement = srcRunningElement.getParentElement(); 
			}
	
			// Rebuilds that path below the element's current parent. At each level a child with
			// the same short name is reused; otherwise a parentless clone of the path element is
			// hung under the previous level. Every level is registered and sets the added flag,
			// even when it is reused, and the last level becomes the element's new parent.
			ElementDTO trgRunningElement = existingElem.getParentElement();
			for(ElementDTO srcElement : srcElements)
			{
				ElementDTO findElement = ddContainer.findElement(srcElement.getShortName(), trgRunningElement, true, false);
				if(findElement == null)
				{
					findElement = srcElement.noparentclone();
					findElement.setParentElement(trgRunningElement);
				}
				
				trgRunningElement = findElement;
				ddContainer.registerDTOObject(trgRunningElement);				
				wasNewElementsAdded = true;
			}
			
			existingElem.setParentElement(trgRunningElement);
		}
		

		return retElem;
	}

	/**
	 * Applies the rule to the element, then recursively to all of its descendants, depth-first.
	 */
	private void addElementDtoToChilds(final ElementDTO existingElem, final LookupElementDTO lookupElementDto) throws Exception
	{

		addElementDto(existingElem, lookupElementDto);
		List<ElementDTO> existingChildElems = ddContainer.findChildElements(existingElem);
		if(existingChildElems != null)
		{
			for(ElementDTO existingChildElem : existingChildElems)
			{
				addElementDtoToChilds(existingChildElem, lookupElementDto);
			}
		}

	}

	/**
	 * Visits the children of an element, or the top level when the element is null, depth-first,
	 * extending the path by "/" and each child's short name; base "/root" and child "Pat" give
	 * "/root/Pat". Every matching rule of the pass is applied to a child before its own children
	 * are visited, so they see its changes.
	 */
	private void recursiveMatchingTest(final ElementDTO elem, final String parentPath, final OperationTypeGroupEnum operationTypeGroup) throws Exception
	{
		if(elem != null)
		{
			logger.debug("matching check leaf element item: " + parentPath);
		}

		List<ElementDTO> childElems = ddContainer.findChildElements(elem);
		if(childElems == null)
		{
			return;
		}
		// Iterates over a copy of the child list because applying rules registers and reparents
		// elements while the loop runs.
		List<ElementDTO> copyElems = new ArrayList<ElementDTO>();
		copyElems.addAll(ddContainer.findChildElements(elem));

		// recursive depth-first analyse for all elements
		for(ElementDTO childElem : copyElems)
		{
			String path = parentPath + "/" + childElem.getShortName();
			List<LookupElementDTO> matchedLookupElems = findMatchingElements(path, childElem, operationTypeGroup);
			for(LookupElementDTO matchedLookupElem : matchedLookupElems)
			{
				// SETUP applies to the element and all its parents, SETDOWN to the element and all its children
				if(matchedLookupElem.getOperationSetType() != null && matchedLookupElem.getOperationSetType() != LookupOperationSetType.SET)
				{
					if(matchedLookupElem.getOperationSetType() == LookupOperationSetType.SETUP)
					{
						ElementDTO recursiveElemDto = childElem;
						while(recursiveElemDto != null)
						{
							// Each application returns the same element, so its parent at that
							// moment is the next to update; a move applied here changes which
							// parents follow.
							recursiveElemDto = addElementDto(recursiveElemDto, matchedLookupElem).getParentElement();
						}
					}
					else if(matchedLookupElem.getOperationSetType() == LookupOperationSetType.SETDOWN)
					{
						addElementDtoToChilds(childElem, matchedLookupElem);
					}
					else
					{
						throw new Exception("unknown LookupOperationSetType='" + matchedLookupElem.getOperationSetType().toString() + "'");
					}

				}
				else
				{
					childElem = addElementDto(childElem, matchedLookupElem);
				}

			}
			recursiveMatchingTest(childElem, path, operationTypeGroup);
		}
	}

	/**
	 * Trims both ends and removes indentation after each line break; "  a\n    b  " becomes
	 * "a\nb". Because "\n\s*" also swallows further line breaks, blank lines disappear.
	 */
	private String cleanupLeadingWhitespaces(String value)
	{
		return value.replaceAll("^\\s*|\\s*$", "").replaceAll("\\n\\s*", "\n");
	}

	/**
	 * Normalises the value of every text in the lookup's language resources.
	 */
	private void cleanupLookupContainer(LookupContainerDTO lookupContainer)
	{
		for(LanguageResourceDTO langRes : lookupContainer.getLanguageResources())
		{
			for(LanguageResourceContainerDTO langResCont : langRes.getLanguageTextList())
			{
				langResCont.setValue(cleanupLeadingWhitespaces(langResCont.getValue()));
			}
		}
	}

	/**
	 * Applies each matching code-list rule to every code list of the container; only ADD_ITEM is
	 * handled. New items are ranked after the highest existing rank, so existing ranks 1, 5 and
	 * none give new ranks 6 and 7. A source item whose coded value already exists replaces that
	 * item at its position as a dependent clone that keeps the old rank.
	 */
	private void matchingTestCodeLists()
	{

		for(CodeListDTO targetCodeListDto : ddContainer.getDdContainerDTO().getCodeList())
		{

			for(LookupCodeListDTO lookupCodeListDto : lookupContainer.getCodeListMatches())
			{
				if(isMatchingCodeListName(lookupCodeListDto, targetCodeListDto))
				{
					switch(lookupCodeListDto.getOperationCodeListType())
					{
						case ADD_ITEM:

							if(lookupCodeListDto.getCodeList() == null)
							{
								logger.error("no CodeList ist given for operation (" + lookupCodeListDto + ")");
								// This continue moves on to the next lookup rule, not merely out
								// of the switch.
								continue;
							}

							// search max rank
							long rank = 0;
							for(CodeListItemDTO targetCodeListItemDto : targetCodeListDto.getCodeListItemList())
							{
								if((targetCodeListItemDto.getRank() != null) && (rank < targetCodeListItemDto.getRank().longValue()))
								{
									rank = targetCodeListItemDto.getRank().longValue();
								}
							}

							for(CodeListItemDTO sourceCodeListItemDto : lookupCodeListDto.getCodeList().getCodeListItemList())
							{
								CodeListItemDTO foundCodeListItemDto = null;
								int indexTargetCodeList = -1;
								Long oldRank = null;
								for(CodeListItemDTO targetCodeListItemDto : targetCodeListDto.getCodeListItemList())
								{
									if(targetCodeListItemDto.getCodedValue().equals(sourceCodeListItemDto.getCodedValue()))
									{
										logger.warn("add codelist item: codelist '" + targetCodeListDto + "' and '" + lookupCodeListDto + "' has a identical coded item '"
												+ targetCodeListItemDto.getCodedValue() + "' -> overwrite");
										foundCodeListItemDto = sourceCodeListItemDto;
										indexTargetCodeList = targetCodeListDto.getCodeListItemList().indexOf(targetCodeListItemDto);
										// The replaced item's rank is kept, even if it has none.
										oldRank = targetCodeListItemDto.getRank();
										break;
									}
								}

								if(foundCodeListItemDto == null)
								{
									CodeListItemDTO cloneCodeListItemDto = sourceCodeListItemDto.dependentclone();
									cloneCodeListItemDto.setRank(new Long(++rank));
									targetCodeListDto.getCodeListItemList().add(cloneCodeListItemDto);
								}
								else
								{
									CodeListItemDTO cloneCodeListItemDto = sourceCodeListItemDto.dependentclone();
									cloneCodeListItemDto.setRank(oldRank);
									targetCodeListDto.getCodeListItemList().set(indexTargetCodeList, cloneCodeListItemDto);
								}
							}

							break;

						default:
							// should not happen
							logger.error("unknown 'OperationCodeListType': " + lookupCodeListDto.getOperationCodeListType() + "-> ignored");
					}
				}
			}
		}
	}

    /** {@inheritDoc} */
    @Override
	public void startModification() throws Exception
    {
		// Loads and normalises the rules; every later step reads the lookupContainer field.
		lookupContainer = readG2D2LookupXMLFile(lookupXmlFile);
		cleanupLookupContainer(lookupContainer);

		// important first: change CodeLists- elements - because in step 1 the DD - Codeliste are used
		matchingTestCodeLists();

		wasNewElementsAdded = false;
		// The base path is "/" plus the normalised root path, or empty when there is none, so rule
		// paths look like "/root/Elem" or "/Elem".
		String basePath = ddContainer.normalizeDDPath(ddContainer.getDdContainerDTO().getRootPath());
		if (basePath == null) {
			basePath = "";
		} else {
			basePath = "/" + basePath;
		}
		// do first all 'Set'-Operations
		recursiveMatchingTest(null, basePath, OperationTypeGroupEnum.step1_normal_set);

		// do second all 'SetUp'- and 'SetDown'-Operations
		recursiveMatchingTest(null, basePath, OperationTypeGroupEnum.step2_path_modifications);
			
		// Reference IDs are regenerated only when a move registered elements; the container is
		// then closed and validated, and an invalid container raises an exception.
		if(wasNewElementsAdded)
		{
			ddContainer.generatePublicDDReferenceId(false);
		}
		ddContainer.closeContainer();

		if(!ddContainer.getDdContainerDTO().validate())
		{
			throw new Exception("DD container invalid");
		}

    }


    public void setLookupXMLFile(String lookupXmlFile)
    {
		this.lookupXmlFile = lookupXmlFile;
	}

    /**{@inheritDoc} */
    @Override
    public void setDdContainer(DDContainerDTO ddContainerDTO)
    {
        // Each call wraps the DTO in a new DDContainer; getDdContainer and startModification use
        // it, so this must be called first.
        ddContainer = new DDContainer(ddContainerDTO);
    }

    /** {@inheritDoc} */
    @Override
    public DDContainerDTO getDdContainer()
    {
        return ddContainer.getDdContainerDTO();
    }


}
