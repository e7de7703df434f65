/*
 * Converts multilingual text resources between DTOs and entities, and resolves them for storage. A
 * LanguageResource holds a list of LanguageResourceItem entries, each pairing a text value with a
 * LanguageCode key. The resource-level deepmap methods loop over that list and hand each entry to
 * the item-level deepmap. That method maps the value itself and passes the key to a fresh
 * LanguageCodeDAO on the same EntityManager. determineLanguageResource persists a new resource
 * built from the DTO, while updateLanguageResource merges a DTO's texts into an existing resource
 * by language code.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao;

import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageResourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.LanguageResource;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.LanguageResourceItem;

public class LanguageResourceDAO extends GenericDAO {
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    //ctor
    public LanguageResourceDAO(EntityManager em) {
        super(em);
    }

    /**
     * Copies only the text value; the caller sets the language key, either by mapping it (deepmap)
     * or by resolving it against the store (determineLanguageResourceItem).
     */
    private LanguageResourceItem shallowmap(LanguageResourceContainerDTO languageResourceContainerDto) {
        if (languageResourceContainerDto == null) {
            return null;
        }
        LanguageResourceItem languageResourceItem = new LanguageResourceItem();
        languageResourceItem.setValue(languageResourceContainerDto.getValue());
        return languageResourceItem;
    }

    public LanguageResourceItem deepmap(LanguageResourceContainerDTO languageResourceContainerDto) {
        if (languageResourceContainerDto == null) {
            return null;
        }
        LanguageResourceItem languageResourceItem = shallowmap(languageResourceContainerDto);
        languageResourceItem.setKey(new LanguageCodeDAO(em).deepmap(languageResourceContainerDto.getKey()));
        return languageResourceItem;
    }

    /**
     * No cached DTO is looked up first: every call creates a new DTO and caches it on the item.
     */
    private LanguageResourceContainerDTO shallowmap(LanguageResourceItem languageResourceContainer) {
        if (languageResourceContainer == null) {
            return null;
        }
        LanguageResourceContainerDTO languageResourceContainerDto = new LanguageResourceContainerDTO();

        languageResourceContainerDto.setValue(languageResourceContainer.getValue());
        languageResourceContainer.setCachedObject(languageResourceContainerDto);
        return languageResourceContainerDto;
    }

    private LanguageResourceContainerDTO deepmap(LanguageResourceItem languageResourceContainer) {
        if (languageResourceContainer == null) {
            return null;
        }
        LanguageResourceContainerDTO languageResourceContainerDto = shallowmap(languageResourceContainer);
        languageResourceContainerDto.setKey(new LanguageCodeDAO(em).deepmap(languageResourceContainer.getKey()));
        return languageResourceContainerDto;
    }

    /**
     * No fields are copied, since the resource's content lives entirely in its text list, which
     * deepmap fills.
     */
    private LanguageResource shallowmap(LanguageResourceDTO languageResourceDto) {
        if (languageResourceDto == null) {
            return null;
        }
        LanguageResource languageResource = new LanguageResource();
        return languageResource;
    }

    public LanguageResource deepmap(LanguageResourceDTO languageResourceDto) {
        if (languageResourceDto == null) {
            return null;
        }
        LanguageResource languageResource = shallowmap(languageResourceDto);
        // Each DTO entry becomes a new item in the same order; a null entry yields a null element
        // in the list.
        for (LanguageResourceContainerDTO languageResourceContainerDto : languageResourceDto.getLanguageTextList()) {
            LanguageResourceItem languageResourceItem = deepmap(languageResourceContainerDto);
            languageResource.getLanguageTextList().add(languageResourceItem);
        }
        return languageResource;
    }

    private LanguageResourceDTO shallowmap(LanguageResource languageResource) {
        if (languageResource == null) {
            return null;
        }
        LanguageResourceDTO languageResourceDto = new LanguageResourceDTO();
        languageResource.setCachedObject(languageResourceDto);
        return languageResourceDto;
    }

    public LanguageResourceDTO deepmap(LanguageResource languageResource) {
        if (languageResource == null) {
            return null;
        }
        LanguageResourceDTO languageResourceDto = shallowmap(languageResource);
        for (LanguageResourceItem languageResourceItem : languageResource.getLanguageTextList()) {
            LanguageResourceContainerDTO languageResourceItemDto = deepmap(languageResourceItem);
            languageResourceDto.getLanguageTextList().add(languageResourceItemDto);
        }
        return languageResourceDto;
    }


    /**
     * Builds the item from the DTO value and resolves its key through determineLanguageCode, which
     * may persist a new LanguageCode. The item itself is not persisted here; the caller adds it to
     * a resource's list.
     */
    private LanguageResourceItem determineLanguageResourceItem(LanguageResourceContainerDTO languageResourceContDto) throws DDException {
        LanguageResourceItem languageResourceItem = shallowmap(languageResourceContDto);
        languageResourceItem.setKey(new LanguageCodeDAO(em).determineLanguageCode(languageResourceContDto.getKey()));
        return languageResourceItem;
    }

    /**
     * Returns the entity from dtoContains if it yields one. Otherwise it always creates and
     * persists a new resource, without looking for an existing stored one, and records it as the
     * DTO's cached object.
     */
    public LanguageResource determineLanguageResource(LanguageResourceDTO languageResourceDto) throws DDException {
        if (languageResourceDto == null) {
            return null;
        }
        LanguageResource languageResource = (LanguageResource) dtoContains(languageResourceDto);
        if (languageResource != null) {
            return languageResource;
        }
        languageResource = new LanguageResource();
        // Language codes are resolved before persist, so every item's key refers to a stored or
        // newly persisted LanguageCode.
        for (LanguageResourceContainerDTO languageResourceContDto : languageResourceDto.getLanguageTextList()) {
            languageResource.getLanguageTextList().add(determineLanguageResourceItem(languageResourceContDto));
        }
        if (logger.isDebugEnabled()) {
            logger.debug("persist " + languageResource.toString());
        }
        em.persist(languageResource);
        languageResourceDto.setCachedObject(languageResource);
        return languageResource;
    }

    /**
     * A null resource falls back to creating one from the DTO, and a null DTO leaves the resource
     * unchanged. Items are matched by language code. For example, with a resource holding
     * en="Ship" and a DTO with en="Vessel" and de="Schiff", the en value is overwritten and a de
     * item is appended. Items absent from the DTO are kept, never removed.
     */
    public LanguageResource updateLanguageResource(LanguageResource languageResource, LanguageResourceDTO languageResourceDto) throws DDException {
        if (languageResource == null) {
            return determineLanguageResource(languageResourceDto);
        }
        if (languageResourceDto == null) {
            return languageResource;
        }

        for (LanguageResourceContainerDTO languageResourceContDto : languageResourceDto.getLanguageTextList()) {
            //find existing LanguageResourceItem
            LanguageResourceItem languageResourceItemFind = null;
            for (LanguageResourceItem languageResourceItem : languageResource.getLanguageTextList()) {
                // Linear search in which the first match wins. Appended items join the same list,
                // so a code repeated in the DTO updates the item added for its first occurrence.
                if (languageResourceItem.getKey().getCode().equals(languageResourceContDto.getKey().getCode())) {
                    languageResourceItemFind = languageResourceItem;
                    break;
                }
            }
            if (languageResourceItemFind != null) {
                if (!StringUtils.equals(languageResourceItemFind.getValue(), languageResourceContDto.getValue())) {
                    logger.info("update: LanguageResourceItem for LanguageCode '" + languageResourceContDto.getKey().getCode() + "' was changed from \"" + languageResourceItemFind.getValue() + "' to '" + languageResourceContDto.getValue() + "\"");
                    languageResourceItemFind.setValue(languageResourceContDto.getValue());
                }
            } else {
                logger.info("insert: LanguageResourceItem for LanguageCode '" + languageResourceContDto.getKey().getCode() + "'=\"" + languageResourceContDto.getValue() + "\" was added.");
                languageResource.getLanguageTextList().add(determineLanguageResourceItem(languageResourceContDto));
            }
        }
        return languageResource;
    }

}
