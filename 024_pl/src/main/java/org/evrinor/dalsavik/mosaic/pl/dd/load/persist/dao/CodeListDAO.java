/*
 * Converts code lists and their items between DTOs and JPA entities, and finds or creates code
 * lists by name. The two map overloads translate OPEN and CLOSED and turn every other type into
 * UNDEFINED. Entity-to-DTO mapping records the new DTO as the cached object of each code list and
 * item, and deepmap for a code list returns that cached DTO on later calls. determineCodeList
 * resolves a DTO through its cached entity, then by its name cut to 255 characters. It then either
 * persists a new list with its items or merges the DTO's items into the stored list through
 * updateCodeList. Item decodes go through LanguageResourceDAO on the same EntityManager.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListItemDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.CodeList;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.CodeListItem;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.CodeListType;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;

public class CodeListDAO extends GenericDAO {
	private final Logger logger = Logger.getLogger(this.getClass().getSimpleName());

	public CodeListDAO(EntityManager em) {
		super(em);
	}

	/**
	 * Null stays null; OPEN and CLOSED map to the constant of the same name, and any other value
	 * becomes UNDEFINED.
	 */
	CodeListType map(CodeListTypeDTO codeListTypeDto) {
		if (codeListTypeDto == null) {
			return null;
		}
		CodeListType codeListType;
		switch (codeListTypeDto) {
			case OPEN:
				codeListType = CodeListType.OPEN;
				break;
			case CLOSED:
				codeListType = CodeListType.CLOSED;
				break;
			default:
				codeListType = CodeListType.UNDEFINED;
				break;
		}
		return codeListType;
	}

	CodeListTypeDTO map(CodeListType codeListType) {
		if (codeListType == null) {
			return null;
		}
		CodeListTypeDTO codeListTypeDto;
		switch (codeListType) {
			case OPEN:
				codeListTypeDto = CodeListTypeDTO.OPEN;
				break;
			case CLOSED:
				codeListTypeDto = CodeListTypeDTO.CLOSED;
				break;
			default:
				codeListTypeDto = CodeListTypeDTO.UNDEFINED;
				break;
		}
		return codeListTypeDto;
	}

	private CodeListItem shallowmap(CodeListItemDTO codeListItemDto) {
		if (codeListItemDto == null) {
			return null;
		}

		CodeListItem codeListItem = new CodeListItem();
		codeListItem.setCodedValue(codeListItemDto.getCodedValue());
		codeListItem.setRank(codeListItemDto.getRank());
		return codeListItem;
	}

	/**
	 * The decode is converted with LanguageResourceDAO.deepmap, not resolved with
	 * determineLanguageResource as in determineCodeListItem.
	 */
	private CodeListItem deepmap(CodeListItemDTO codeListItemDto) {
		if (codeListItemDto == null) {
			return null;
		}

		CodeListItem codeListItem = shallowmap(codeListItemDto);
		codeListItem.setDecode(new LanguageResourceDAO(em).deepmap(codeListItemDto.getDecode()));
		return codeListItem;
	}

	/**
	 * The DTO is recorded as the item's cached object, but item mapping never reads that cache, so
	 * each call builds a new item DTO.
	 */
	private CodeListItemDTO shallowmap(CodeListItem codeListItem) {
		if (codeListItem == null) {
			return null;
		}

		CodeListItemDTO codeListItemDto = new CodeListItemDTO();
		codeListItemDto.setCodedValue(codeListItem.getCodedValue());
		codeListItemDto.setRank(codeListItem.getRank());

		codeListItem.setCachedObject(codeListItemDto);
		return codeListItemDto;
	}

	private CodeListItemDTO deepmap(CodeListItem codeListItem) {
		if (codeListItem == null) {
			return null;
		}

		CodeListItemDTO codeListItemDto = shallowmap(codeListItem);
		codeListItemDto.setDecode(new LanguageResourceDAO(em).deepmap(codeListItem.getDecode()));
		return codeListItemDto;
	}

	/**
	 * Builds a new item whose decode is resolved through determineLanguageResource; the item
	 * itself is not passed to persist here.
	 */
	private CodeListItem determineCodeListItem(CodeListItemDTO codeListItemDto) throws DDException {
		if (codeListItemDto == null) {
			return null;
		}

		CodeListItem codeListItem = shallowmap(codeListItemDto);
		codeListItem.setDecode(new LanguageResourceDAO(em).determineLanguageResource(codeListItemDto.getDecode()));
		return codeListItem;
	}

	private CodeList shallowmap(CodeListDTO codeListDto) {
		if (codeListDto == null) {
			return null;
		}

		CodeList codeList = new CodeList();
		if (codeListDto.getName() != null) {
			// names longer than 255 characters are truncated
			StringBuilder codeListName = new StringBuilder(codeListDto.getName());
			// For example, a 300-character name keeps its first 255 characters and a 200-character
			// name is kept whole.
			codeList.setName(codeListName.length() > 255 ? codeListName.substring(0, 255).toString() : codeListName
					.toString());
		} else {
			codeList.setName(null);
		}
		codeList.setType(this.map(codeListDto.getType()));
		return codeList;
	}

	public CodeList deepmap(CodeListDTO codeListDto) {
		if (codeListDto == null)
			return null;

		CodeList codeList = shallowmap(codeListDto);
		// Items are converted with the private deepmap, so their decodes are mapped, not looked
		// up.
		for (CodeListItemDTO codeListItemDto : codeListDto.getCodeListItemList()) {
			codeList.getCodeListItemList().add(deepmap(codeListItemDto));
		}
		return codeList;
	}

	private CodeListDTO shallowmap(CodeList codeList) {
		if (codeList == null) {
			return null;
		}

		CodeListDTO codeListDto = new CodeListDTO();
		codeListDto.setName(codeList.getName());
		codeListDto.setType(this.map(codeList.getType()));

		codeList.setCachedObject(codeListDto);

		return codeListDto;
	}

	public CodeListDTO deepmap(CodeList codeList) {
		if (codeList == null) {
			return null;
		}
		
		if (codeList.getCachedObject() != null) {
			return (CodeListDTO) codeList.getCachedObject();
		}

		// shallowmap caches the DTO before the items are added, and the items are then appended to
		// that same cached instance.
		CodeListDTO codeListDto = shallowmap(codeList);
		for (CodeListItem codeListItem : codeList.getCodeListItemList()) {
			CodeListItemDTO codeListItemDto = deepmap(codeListItem);
			codeListDto.getCodeListItemList().add(codeListItemDto);
		}
		return codeListDto;
	}

	public CodeList determineCodeList(CodeListDTO codeListDto) throws DDException {
		if (codeListDto == null) {
			return null;
		}

		CodeList codeList = (CodeList) dtoContains(codeListDto);
		if (codeList != null) {
			return codeList;
		} else {
			// The name is cut with StringUtils.left to the same 255 characters shallowmap stores,
			// so a long name finds the row saved earlier; a null name stays null.
			codeList = findByName(StringUtils.left(codeListDto.getName(), 255));
			if (codeList == null) {
				codeList = shallowmap(codeListDto);

				// Items and their decodes are resolved before the new list is persisted.
				for (CodeListItemDTO codeListItemDto : codeListDto.getCodeListItemList()) {
					CodeListItem codeListItem = determineCodeListItem(codeListItemDto);
					codeList.getCodeListItemList().add(codeListItem);
				}

				if (logger.isDebugEnabled()) {
					logger.debug("persist " + codeListDto.toString());
				}

				em.persist(codeList);
			} else {
				// update CodeList;
				updateCodeList(codeList, codeListDto);
			}

			// Remembering the entity on the DTO lets later calls with the same DTO skip the lookup
			// and the update.
			codeListDto.setCachedObject(codeList);
		}

		return codeList;
	}

	/**
	 * A null list falls back to determineCodeList. Otherwise the name and type are overwritten,
	 * and DTO items are matched to stored items by coded value. Matches get their rank and decode
	 * updated, and unmatched DTO items are appended. Stored items that are missing from the DTO
	 * are kept.
	 */
	public CodeList updateCodeList(CodeList codeList, CodeListDTO codeListDto) throws DDException {
		if (codeList == null) {
			return determineCodeList(codeListDto);
		}

		codeList.setName(StringUtils.left(codeListDto.getName(), 255));
		codeList.setType(map(codeListDto.getType()));

		for (CodeListItemDTO codeListItemDto : codeListDto.getCodeListItemList()) {
			CodeListItem codeListItemFind = null;
			for (CodeListItem codeListItem : codeList.getCodeListItemList()) {
				// StringUtils.equals treats two null coded values as equal; the first matching
				// stored item wins.
				if (StringUtils.equals(codeListItemDto.getCodedValue(), codeListItem.getCodedValue())) {
					codeListItemFind = codeListItem;
					break;
				}
			}

			if (codeListItemFind != null) {
				// update
				if (!ObjectUtils.equals(codeListItemFind.getRank(), codeListItemDto.getRank())) {
					logger.info("update: CodeList '" + codeList.getName() + "' CodedValue '"
							+ codeListItemFind.getCodedValue() + "', Rank was changed from \""
							+ codeListItemFind.getRank() + "\" to \"" + codeListItemDto.getRank() + "\"");
					codeListItemFind.setRank(codeListItemDto.getRank());
				}
				codeListItemFind.setDecode(new LanguageResourceDAO(em).updateLanguageResource(
						codeListItemFind.getDecode(), codeListItemDto.getDecode()));
			} else {
				logger.info("insert: CodeList '" + codeList.getName() + "' CodedValue '"
						+ codeListItemDto.getCodedValue() + "'='" + codeListItemDto.toString() + "' was added.");
				codeListItemFind = deepmap(codeListItemDto);
				// The decode that deepmap mapped is replaced by the resolved language resource.
				codeListItemFind.setDecode(new LanguageResourceDAO(em).determineLanguageResource(codeListItemDto
						.getDecode()));
				codeList.getCodeListItemList().add(codeListItemFind);
			}
		}
		return codeList;
	}

	/**
	 * Returns null when no row matches; any other failure, including more than one match from
	 * getSingleResult, is logged and rethrown as a DDException.
	 */
	public CodeList findByName(String name) throws DDException {
		try {
			Query q = em.createNamedQuery("CodeList.findByName");
			q.setParameter("value", GenericModel.setWorkaroundOracleEmptyStringAsNull(name));

			if (logger.isTraceEnabled()) {
				logger.trace("Before: Query: " + q.toString());
			}

			CodeList object = (CodeList) q.getSingleResult();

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
