/*
 * Converts code lists and their items between DTOs and entities and merges incoming code lists
 * into what is already stored. determineCodeList finds a list by its name cut to 255 characters,
 * persists a newly mapped list when none is found, and otherwise merges the DTO into the found
 * list through updateCodeList, matching items by coded value. Item decodes are language resources
 * handled by LanguageResourceDAO on the same EntityManager. The two map methods translate the list
 * type in both directions, and the entity-to-DTO path caches each list DTO on its entity.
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

    private final Logger logger = Logger.getLogger(getClass().getSimpleName());
    /**
     * Constructor
     */
    public CodeListDAO(EntityManager em) {
        super(em);
    }
    

    /**
     * Only OPEN and CLOSED carry across; any other type becomes UNDEFINED, and null stays null.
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
    
    /**
     * Same rule in the other direction: OPEN and CLOSED match, every other type becomes UNDEFINED.
     */
    CodeListTypeDTO map (CodeListType codeListType) {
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
    
    // CodeListItem
    
    private CodeListItem shallowmap(CodeListItemDTO codeListItemDto) {
        if (codeListItemDto == null) {
            return  null;
        }
        CodeListItem codeListItem = new CodeListItem();
        codeListItem.setCodedValue(codeListItemDto.getCodedValue());
        codeListItem.setRank(codeListItemDto.getRank());
        return codeListItem;
    }
    

    /**
     * Conversion only: the decode goes through LanguageResourceDAO.deepmap, whereas
     * determineCodeListItem uses determineLanguageResource.
     */
    private CodeListItem deepmap(CodeListItemDTO codeListItemDto) {
        if (codeListItemDto == null) {
            return  null;
        }
        CodeListItem codeListItem = shallowmap(codeListItemDto);
        codeListItem.setDecode(new LanguageResourceDAO(em).deepmap(codeListItemDto.getDecode()));
        return codeListItem;
    }
    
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
     * Called only when a whole new list is persisted; the item object is always new, and its
     * decode comes from determineLanguageResource.
     */
    private CodeListItem determineCodeListItem(CodeListItemDTO codeListItemDto) throws DDException {
        if (codeListItemDto == null) {
            return  null;
        }
        CodeListItem codeListItem = shallowmap(codeListItemDto);
        codeListItem.setDecode(new LanguageResourceDAO(em).determineLanguageResource(codeListItemDto.getDecode()));
        return codeListItem;
    }

    private CodeList shallowmap(CodeListDTO codeListDto) {
        if (codeListDto == null) {
            return  null;
        }
        CodeList codeList = new CodeList();
        // Names longer than 255 characters are cut to their first 255, e.g. 300 characters become
        // 255. determineCodeList and updateCodeList apply the same cut.
        if (codeListDto.getName() != null) {
            StringBuilder codeListName = new StringBuilder(codeListDto.getName());
            codeList.setName(codeListName.length() > 255 ? codeListName.substring(0,255).toString() : codeListName.toString() ); 
        } else { 
            codeList.setName(null);
        }
        codeList.setType(map(codeListDto.getType()));
        return codeList;
    }

    public CodeList deepmap(CodeListDTO codeListDto) {
        if (codeListDto == null) {
            return null;
        }
        // Items are converted one by one in DTO order, so the entity list keeps the DTO's item
        // order.
        CodeList codeList = shallowmap(codeListDto);
        for (CodeListItemDTO codeListItemDto : codeListDto.getCodeListItemList() ) {
            codeList.getCodeListItemList().add(deepmap(codeListItemDto));
        }
        return codeList;
    }
    
    /**
     * change code list entity to code list dto
     * @param codeList
     * @return
     */
    private CodeListDTO shallowmap(CodeList codeList) {
        if (codeList == null) {
            return null;
        }
        CodeListDTO codeListDto = new CodeListDTO();
        codeListDto.setName(codeList.getName());
        codeListDto.setType(map(codeList.getType()));
        // The cache is set before the items are mapped, so the DTO is registered on the entity
        // while its item list is still being filled.
        codeList.setCachedObject(codeListDto);
        return codeListDto;
    }

    public CodeListDTO deepmap(CodeList codeList) {
        if (codeList == null) {
            return null;
        }
        // A list already converted returns its cached DTO, so a list shared by many attribute
        // types is converted once.
        if (codeList.getCachedObject() != null) {
            return (CodeListDTO) codeList.getCachedObject();
        }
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
        // A DTO already linked to an entity returns that entity at once, without a query or
        // update.
        CodeList codeList = (CodeList) dtoContains(codeListDto);
        if (codeList != null) {
            return codeList;
        }
        // search by name
        codeList = findByName(StringUtils.left(codeListDto.getName(), 255));
        // The lookup uses the same 255-character cut as shallowmap, so a 300-character name is
        // searched by its first 255 and a list persisted earlier is found rather than inserted
        // again.
        if (codeList == null) {
            // map after not find
            codeList = shallowmap(codeListDto);
            for (CodeListItemDTO codeListItemDto : codeListDto.getCodeListItemList() ) {
                CodeListItem codeListItem = determineCodeListItem(codeListItemDto );
                codeList.getCodeListItemList().add(codeListItem);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("persist "+ codeListDto.toString());
            }
            em.persist(codeList);
        } else {
            // update after find
            updateCodeList(codeList, codeListDto);
        }
        // The entity is recorded on the DTO only after it has been persisted or merged.
        codeListDto.setCachedObject(codeList);
        return codeList;
    }
    
    /**
     * Merges the DTO into an existing list: name and type are overwritten, items are matched by
     * coded value, matches get rank and decode updated, and unmatched DTO items are appended.
     * Items already in the list but absent from the DTO are kept, so the merge only adds or
     * changes. With a null list it falls back to determineCodeList.
     */
    public CodeList updateCodeList(CodeList codeList, CodeListDTO codeListDto) throws DDException {
        if (codeList == null) return determineCodeList(codeListDto);
        // Update all ...
        codeList.setName(StringUtils.left(codeListDto.getName(), 255));
        codeList.setType(map(codeListDto.getType()));
        for (CodeListItemDTO codeListItemDto :  codeListDto.getCodeListItemList()) {
            // find CodeListItem in CodeList list
            CodeListItem codeListItemFind = null;
            for (CodeListItem codeListItem : codeList.getCodeListItemList()) {
                // StringUtils.equals is null-safe and treats two null coded values as equal; the
                // first match in list order wins.
                if (StringUtils.equals(codeListItemDto.getCodedValue(), codeListItem.getCodedValue())) {
                    codeListItemFind = codeListItem;
                    break;
                }
            }
            if (codeListItemFind != null) {
                // if exists
                if (!ObjectUtils.equals(codeListItemFind.getRank(), codeListItemDto.getRank()) ) {
                    logger.info("update: CodeList '" + codeList.getName() + "' CodedValue '" + codeListItemFind.getCodedValue() + "', Rank was changed from \"" + codeListItemFind.getRank() +"\" to \"" + codeListItemDto.getRank() + "\"" );
                    codeListItemFind.setRank(codeListItemDto.getRank());
                }
                codeListItemFind.setDecode(new LanguageResourceDAO(em).updateLanguageResource(codeListItemFind.getDecode(), codeListItemDto.getDecode()));
            } else {
                // if not exists => new insert
                logger.info("insert: CodeList '" + codeList.getName() + "' CodedValue '" + codeListItemDto.getCodedValue() + "'='" + codeListItemDto.toString() + "' was added.");
                // deepmap builds the item with a decode from LanguageResourceDAO.deepmap, which
                // the next line replaces with the result of determineLanguageResource.
                codeListItemFind = deepmap(codeListItemDto);
                codeListItemFind.setDecode(new LanguageResourceDAO(em).determineLanguageResource(codeListItemDto.getDecode()));
                codeList.getCodeListItemList().add(codeListItemFind);
            }
        }
        return codeList;
    }
    
    public CodeList findByName(String name) throws DDException {
        try {
            Query q = em.createNamedQuery("CodeList.findByName");
            q.setParameter("value",GenericModel.setWorkaroundOracleEmptyStringAsNull(name));
            if (logger.isTraceEnabled()) {
                logger.trace("Before: Query: "+ q.toString());                
            }
            // Same contract as the other findByName lookups: no row gives null, and any other
            // failure, including more than one row, is logged and replaced by the exception from
            // throwDDException.
            CodeList object = (CodeList) q.getSingleResult();
            if (logger.isTraceEnabled()) {
                logger.trace("After: Query: "+ q.toString());                
            }
            return object;
        } catch (NoResultException ex) {
            return null;
        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(), ex);
            throw  throwDDException(ex);
        }
    }
    
 }
