/*
 * Converts source definitions between their DTO form and persistence entities, and saves incoming
 * source DTOs by matching them against stored data. The shallowmap methods copy scalar fields one
 * way or the other. The deepmap methods also add child patterns, items and element references, and
 * reuse ElementDAO for the elements. On entity-to-DTO mapping the built DTO is stored as the
 * entity's cached object, so later calls can return it instead of rebuilding it. determineSource
 * is the write path: it looks up a Source by source name, then either creates and persists a new
 * one or updates the found one field by field, and in both cases merges the DTO's patterns and
 * items into the entity's lists.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceItemDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.Element;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.sourcedd.Source;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.sourcedd.SourceItem;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.sourcedd.SourcePattern;

public class SourceDAO extends GenericDAO {
    /**
     * Named after the simple class name of the runtime class, so a subclass logs under its own
     * name.
     */
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    /**
     * The EntityManager is kept by the superclass, where the methods here reach it as em; each
     * ElementDAO created below is handed the same one.
     */
    public SourceDAO(final EntityManager em) {
        super(em);
    }

    //
    // SourcePattern
    //

    private SourcePattern shallowmap(SourcePatternDTO sourcePatternDto) {
        // Copies only attribute and value into a new, unmanaged entity; a null DTO yields null.
        if (sourcePatternDto == null) {
            return null;
        }
        final SourcePattern sourcePattern = new SourcePattern();
        sourcePattern.setAttribute(sourcePatternDto.getAttribute());
        sourcePattern.setValue(sourcePatternDto.getValue());
        return sourcePattern;
    }

    /**
     * A pattern has no children to follow, so the deep mapping is the same as the shallow one.
     */
    public SourcePattern deepmap(SourcePatternDTO sourcePatternDto) {
        final SourcePattern sourcePattern = shallowmap(sourcePatternDto);
        return sourcePattern;
    }

    private SourcePatternDTO shallowmap(SourcePattern sourcePattern) {
        if (sourcePattern == null) {
            return null;
        }
        final SourcePatternDTO sourcePatternDto = new SourcePatternDTO();
        sourcePatternDto.setAttribute(sourcePattern.getAttribute());
        sourcePatternDto.setValue(sourcePattern.getValue());
        // The DTO is recorded as the entity's cached object, but deepmap for patterns never
        // consults that cache, so each call builds a fresh DTO.
        sourcePattern.setCachedObject(sourcePatternDto);
        return sourcePatternDto;
    }

    public SourcePatternDTO deepmap(SourcePattern sourcePattern) {
        final SourcePatternDTO sourcePatternDto = shallowmap(sourcePattern);
        return sourcePatternDto;
    }

    //
    // SourceItem
    //

    private SourceItem shallowmap(SourceItemDTO sourceItemDto) {
        // Copies the name and validity period only; the element reference is left for deepmap to
        // fill.
        if (sourceItemDto == null) {
            return null;
        }
        final SourceItem sourceItem = new SourceItem();
        sourceItem.setItemName(sourceItemDto.getItemName());
        sourceItem.setValidityPeriodBegin(sourceItemDto.getValidityPeriodBegin());
        sourceItem.setValidityPeriodEnd(sourceItemDto.getValidityPeriodEnd());
        return sourceItem;
    }

    public SourceItem deepmap(SourceItemDTO sourceItemDto) {
        // This check is needed because shallowmap would also return null, and the element
        // assignment below would then throw.
        if (sourceItemDto == null) {
            return null;
        }
        final SourceItem sourceItem = shallowmap(sourceItemDto);
        // The element reference is mapped by ElementDAO.deepmap, which shares this DAO's
        // EntityManager.
        sourceItem.setElementRef(new ElementDAO(em).deepmap(sourceItemDto.getElementRef()));
        return sourceItem;
    }

    private SourceItemDTO shallowmap(SourceItem sourceItem) {
        if (sourceItem == null) {
            return null;
        }
        final SourceItemDTO sourceItemDto = new SourceItemDTO();
        sourceItemDto.setItemName(sourceItem.getItemName());
        sourceItemDto.setValidityPeriodBegin(sourceItem.getValidityPeriodBegin());
        sourceItemDto.setValidityPeriodEnd(sourceItem.getValidityPeriodEnd());
        // Caching happens here, before the element reference is mapped. Any path that reaches this
        // item again while its element is still being mapped gets this same DTO from deepmap
        // instead of recursing.
        sourceItem.setCachedObject(sourceItemDto);
        return sourceItemDto;
    }

    public SourceItemDTO deepmap(SourceItem sourceItem) {
        if (sourceItem == null) {
            return null;
        }
        // A cached DTO is returned as it is, with the element reference it got when it was first
        // built.
        if (sourceItem.getCachedObject() != null) {
            // cached
            return (SourceItemDTO) sourceItem.getCachedObject();
        }
        final SourceItemDTO sourceItemDto = shallowmap(sourceItem);
        sourceItemDto.setElementRef(new ElementDAO(em).deepmap(sourceItem.getElementRef()));
        return sourceItemDto;
    }

    //
    // Source
    //

    private Source shallowmap(SourceDTO sourceDto) {
        if (sourceDto == null) {
            return null;
        }
        final Source source = new Source();
        source.setManufacturer(sourceDto.getManufacturer());
        source.setName(sourceDto.getName());
        source.setSoftwaremanufacturer(sourceDto.getSoftwaremanufacturer());
        source.setSoftwarename(sourceDto.getSoftwarename());
        source.setSoftwareversion(sourceDto.getSoftwareversion());
        source.setSourceName(sourceDto.getSourceName());
        source.setVersion(sourceDto.getVersion());
        // The pattern list length must be non-null, or unboxing it throws; its value is copied
        // into a new Long. The pattern and item lists are not touched here.
        source.setSourcePatternListLength(new Long(sourceDto.getSourcePatternListLength().longValue()));
        return source;
    }

    public Source deepmap(SourceDTO sourceDto) {
        if (sourceDto == null) {
            return null;
        }
        final Source source = shallowmap(sourceDto);
        // Patterns need only the shallow copy. Each child is appended, in DTO order, to the lists
        // the new entity already holds, so those lists must be non-null.
        for (final SourcePatternDTO sourcePatternDto : sourceDto.getSourcePatternList()) {
            source.getSourcePatternList().add(shallowmap(sourcePatternDto));
        }
        for (final SourceItemDTO sourceItemDto : sourceDto.getSourceItemList()) {
            // Items go through deepmap, so each one also gets its element reference.
            source.getSourceItemList().add(deepmap(sourceItemDto));
        }
        return source;
    }

    private SourceDTO shallowmap(Source source) {
        if (source == null) {
            return null;
        }
        final SourceDTO sourceDto = new SourceDTO();
        sourceDto.setManufacturer(source.getManufacturer());
        sourceDto.setName(source.getName());
        sourceDto.setSoftwaremanufacturer(source.getSoftwaremanufacturer());
        sourceDto.setSoftwarename(source.getSoftwarename());
        sourceDto.setSoftwareversion(source.getSoftwareversion());
        sourceDto.setSourceName(source.getSourceName());
        sourceDto.setVersion(source.getVersion());
        // The same rule applies as in the other direction: a null length makes the unboxing throw.
        sourceDto.setSourcePatternListLength(new Long(source.getSourcePatternListLength().longValue()));
        return sourceDto;
    }

    public SourceDTO deepmap(Source source) {
        if (source == null) {
            return null;
        }
        // Repeated calls for the same entity return the same DTO instance.
        if (source.getCachedObject() != null) {
            // cached
            return (SourceDTO) source.getCachedObject();
        }
        final SourceDTO sourceDto = shallowmap(source);
        // The shallow mapping also caches each pattern's DTO on that pattern.
        for (final SourcePattern sourcePattern : source.getSourcePatternList()) {
            sourceDto.getSourcePatternList().add(shallowmap(sourcePattern));
        }
        for (final SourceItem sourceItem : source.getSourceItemList()) {
            sourceDto.getSourceItemList().add(deepmap(sourceItem));
        }
        // The source caches its DTO only after its children are mapped, unlike items, so the
        // stored DTO is complete.
        source.setCachedObject(sourceDto);
        return sourceDto;
    }

    //
    // retrieval
    //

    public SourcePattern determineSourcePattern(Source source, SourcePatternDTO sourcePatternDto) throws DDException {
        if (sourcePatternDto == null) {
            return null;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Before findSourcePatternBySourceName SourcePattern");
        }
        // The match is made in memory, by attribute, against the source's current pattern list,
        // not by a database query.
        SourcePattern sourcePattern = findSourcePatternBySourceName(source, sourcePatternDto);
        if (logger.isDebugEnabled()) {
            logger.debug("After findSourcePatternBySourceName SourcePattern");
        }
        // An existing pattern is reused, and its value is updated when it has changed. Otherwise a
        // fresh, unmanaged pattern is built from the DTO. The DTO value must be non-null here, or
        // equals throws.
        if (sourcePattern == null) {
            // kein bestehender Eintrag
            sourcePattern = shallowmap(sourcePatternDto);
        }
        else if (!sourcePatternDto.getValue().equals(sourcePattern.getValue())) {
            // Wert wurde geändert
            sourcePattern.setValue(sourcePatternDto.getValue());
        }
        return sourcePattern;
    }

    public SourceItem determineSourceItem(Source source, SourceItemDTO sourceItemDto) throws DDException {
        if (sourceItemDto == null) {
            return null;
        }
        logger.debug("Before findSourceItemBySourceName SourceItem");
        // The match is made on item name plus element identity among the source's current items.
        SourceItem sourceItem = findSourceItemBySrcNameAndElemRef(source, sourceItemDto);
        logger.debug("After findSourceItemBySourceName SourceItem");
        // An existing item is returned unchanged, so differing validity dates in the DTO are not
        // copied onto it.
        if (sourceItem == null) {
            sourceItem = shallowmap(sourceItemDto);
            // The element must already be resolvable from its reference. A dangling reference
            // raises DDException(7) instead of creating an item without an element.
            final Element element = new ElementDAO(em).determineElement(sourceItemDto.getElementRef());
            if (element == null) {
                logger.error("SourceItem with ItemName=" + sourceItemDto.getItemName() + " has a not existing element reference");
                throw new DDException(7);
            }
            sourceItem.setElementRef(element);
        }
        return sourceItem;
    }

    private void determineSourcePatternsAndItems(SourceDTO sourceDto, Source source) throws DDException {
        if (logger.isDebugEnabled()) {
            logger.debug("Before create SourcePatternDTOs");
        }
        final List<SourcePatternDTO> srcPatternListDto = sourceDto.getSourcePatternList();
        final List<SourcePattern> srcPatternList = source.getSourcePatternList();
        // DTOs are resolved one at a time, so a pattern added earlier in this loop is visible to
        // the in-memory lookup of later ones.
        for (final SourcePatternDTO sourcePatternDto : srcPatternListDto) {
            if (logger.isDebugEnabled()) {
                logger.debug("Add SourcePatternDTO: " + sourcePatternDto.getAttribute() + "=" + sourcePatternDto.getValue());
            }
            final SourcePattern srcPattern = determineSourcePattern(source, sourcePatternDto);
            // This condition amounts to "not managed, or managed but not yet in the list". New
            // patterns are always appended, and a reused managed pattern is not added twice. A
            // pattern whose value changed is updated in place, so it is not appended again.
            if ((em.contains(srcPattern) && !(srcPatternList.contains(srcPattern))) || (!em.contains(srcPattern))) {
                srcPatternList.add(srcPattern);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("After create SourcePatternDTOs");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Before create SourceItemDTOs");
        }
        final List<SourceItemDTO> srcItemListDto = sourceDto.getSourceItemList();
        final List<SourceItem> srcItemList = source.getSourceItemList();
        for (final SourceItemDTO sourceItemDto : srcItemListDto) {
            if (logger.isInfoEnabled()) {
                logger.info("Add SourceItemDTO: " + sourceItemDto.getItemName());
            }
            final SourceItem srcItem = determineSourceItem(source, sourceItemDto);
            // This follows the same rule as for patterns: an item is skipped only when it is
            // managed and already in the list.
            if ((em.contains(srcItem) && !(srcItemList.contains(srcItem))) || (!em.contains(srcItem))) {
                srcItemList.add(srcItem);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("After create SourceItemDTOs");
        }
    }

    private void updateSource(Source source, SourceDTO sourceDto) throws DDException {
        // updatable fields
        if (!StringUtils.equals(source.getSourceName(), sourceDto.getSourceName())) {
            logger.info("update Source '" + source.getName() + "': 'SourceName' is changed ' from '" + source.getSourceName()
                    + "' to '" + sourceDto.getSourceName() + "'");
            source.setSourceName(sourceDto.getSourceName());
        }
        if (!StringUtils.equals(source.getManufacturer(), sourceDto.getManufacturer())) {
            logger.info("update Source '" + source.getName() + "': 'Manufacturer' is changed ' from '" + source.getManufacturer()
                    + "' to '" + sourceDto.getManufacturer() + "'");
            source.setManufacturer(sourceDto.getManufacturer());
        }
        if (!StringUtils.equals(source.getVersion(), sourceDto.getVersion())) {
            logger.info(
                    "update Source '" + source.getName() + "': 'Version' is changed ' from '" + source.getVersion() + "' to '" + sourceDto
                            .getVersion() + "'");
            source.setVersion(sourceDto.getVersion());
        }
        if (!StringUtils.equals(source.getSoftwaremanufacturer(), sourceDto.getSoftwaremanufacturer())) {
            logger
                    .info("update Source '" + source.getName() + "': 'Softwaremanufacturer' is changed ' from '" + source.getSoftwaremanufacturer()
                            + "' to '" + sourceDto.getSoftwaremanufacturer() + "'");
            source.setSoftwaremanufacturer(sourceDto.getSoftwaremanufacturer());
        }
        if (!StringUtils.equals(source.getSoftwarename(), sourceDto.getSoftwarename())) {
            logger.info(
                    "update Source '" + source.getName() + "': 'Softwarename' is changed ' from '" + source.getSoftwarename() + "' to '" + sourceDto
                            .getSoftwarename() + "'");
            source.setSoftwarename(sourceDto.getSoftwarename());
        }
        if (!StringUtils.equals(source.getSoftwareversion(), sourceDto.getSoftwareversion())) {
            logger.info("update Source '" + source.getName() + "': 'Softwareversion' is changed ' from '" + source.getSoftwareversion()
                    + "' to '" + sourceDto.getSoftwareversion() + "'");
            source.setSoftwareversion(sourceDto.getSoftwareversion());
        }
        // merge happens implicitly when altering an attached managed entity
        source.setSourcePatternListLength(sourceDto.getSourcePatternListLength());
        // Children are merged after the scalar fields, against the entity's existing lists, so a
        // managed pattern or item that is already in its list is matched and not appended twice.
        determineSourcePatternsAndItems(sourceDto, source);
    }

    public Source determineSource(SourceDTO sourceDto) throws DDException {
        if (sourceDto == null) {
            return null;
        }
        // A non-null result from dtoContains cuts everything short: no lookup, no update and no
        // child merge happen for this DTO.
        Source source = (Source) dtoContains(sourceDto);
        if (source != null) {
            return source;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Before findByName Source");
        }
        // Stored sources are found by source name, so that field acts as the key. A null source
        // name makes findByName throw DDException(5).
        source = findByName(sourceDto.getSourceName());
        if (logger.isDebugEnabled()) {
            logger.debug("After findByName Source");
        }
        if (source == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Before create Source");
            }
            source = shallowmap(sourceDto);
            if (logger.isDebugEnabled()) {
                logger.debug("After create Source");
            }
            // Children are attached to the lists before persist is called, so the new entity and
            // its lists are complete when handed to the EntityManager.
            determineSourcePatternsAndItems(sourceDto, source);
            if (logger.isDebugEnabled()) {
                logger.debug("persist " + source.getSourceName());
            }
            em.persist(source);
            // The DTO's cached object is set only on this create path; the update path leaves it
            // as it was.
            sourceDto.setCachedObject(source);
        }
        else {
            // Datensatz bereits vorhanden
            updateSource(source, sourceDto);
        }
        return source;
    }

    public Source findByName(String name) throws DDException {
        // A null name is rejected with code 5, the code every missing-argument check in this class
        // uses.
        if (name == null) {
            throw new DDException(5);
        }
        try {
            final Query q = em.createNamedQuery("Source.findByName");
            // The name goes through GenericModel's Oracle empty-string workaround, as every string
            // query parameter in this class does.
            q.setParameter("value", GenericModel.setWorkaroundOracleEmptyStringAsNull(name));
            if (logger.isTraceEnabled()) {
                logger.trace("Before: Query: " + q.toString());
            }
            // getSingleResult throws NoResultException when no row matches, and that becomes null.
            // With more than one row it throws NonUniqueResultException, which falls into the
            // general catch.
            final Source object = (Source) q.getSingleResult();
            if (logger.isTraceEnabled()) {
                logger.trace("After: Query: " + q.toString());
            }
            return object;
        } catch (final NoResultException e) {
            return null;
        } catch (final Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            // The exception is first logged with its stack trace, then the result of
            // throwDDException is what gets thrown.
            throw throwDDException(e);
        }
    }

    public List<Source> findByElementId(Element element) throws DDException {
        if (element == null) {
            throw new DDException(5);
        }
        try {
            final Query q = em.createNamedQuery("Source.findByElement");
            q.setParameter("element", element);

            if (logger.isTraceEnabled()) {
                logger.trace("Before: Query: " + q.toString());
            }
            // Every source linked to the element is returned in an unchecked cast to List<Source>;
            // when nothing matches, getResultList gives an empty list.
            final List<Source> sourceList = q.getResultList();
            if (logger.isTraceEnabled()) {
                logger.trace("After: Query: " + q.toString());
            }
            return sourceList;
        } catch (final NoResultException e) {
            return null;
        } catch (final Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            throw throwDDException(e);
        }
    }

    private SourcePattern findSourcePatternBySourceName_pre_query(String sourceName, SourcePatternDTO sourcePatternDto) throws DDException {
        if (sourceName == null) {
            throw new DDException(5);
        }
        if (sourcePatternDto == null) {
            throw new DDException(5);
        }
        try {
            // Queries the pattern by source name and attribute, whereas
            // findSourcePatternBySourceName scans the source's children instead.
            final Query q = em.createNamedQuery("SourcePattern.findBySourceName");
            q.setParameter("sourceName", GenericModel.setWorkaroundOracleEmptyStringAsNull(sourceName));
            q.setParameter("attribute", GenericModel.setWorkaroundOracleEmptyStringAsNull(sourcePatternDto.getAttribute()));
            if (logger.isTraceEnabled()) {
                logger.trace("Before: Query: " + q.toString());
            }
            final SourcePattern object = (SourcePattern) q.getSingleResult();
            if (logger.isTraceEnabled()) {
                logger.trace("After: Query: " + q.toString());
            }
            return object;
        } catch (final NoResultException e) {
            return null;
        } catch (final Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            throw throwDDException(e);
        }
    }

    private SourcePattern findSourcePatternBySourceName_pre_childs(Source source, SourcePatternDTO sourcePatternDto) throws DDException {
        for (final SourcePattern srcPattern : source.getSourcePatternList()) {
            // The first pattern whose stored attribute equals the DTO's attribute wins. Stored
            // attributes must be non-null, or equals throws.
            if (srcPattern.getAttribute().equals(sourcePatternDto.getAttribute())) {
                return srcPattern;
            }
        }
        return null;
    }

    private SourcePattern findSourcePatternBySourceName(Source source, SourcePatternDTO sourcePatternDto) throws DDException {
        // Selects the in-memory child scan as the pattern lookup strategy.
        return findSourcePatternBySourceName_pre_childs(source, sourcePatternDto);
    }

    private SourceItem findSourceItemBySrcNameAndElemRef_per_query(Source source, SourceItemDTO sourceItemDto) throws DDException {
        if (source.getSourceName() == null) {
            throw new DDException(5);
        }
        if (sourceItemDto == null) {
            throw new DDException(5);
        }
        try {
            // Matches on source name, item name and the DTO's element reference, which is passed
            // to the query as it is.
            final Query q = em.createNamedQuery("SourceItem.findBySrcNameAndElemRef");
            q.setParameter("sourceName", GenericModel.setWorkaroundOracleEmptyStringAsNull(source.getSourceName()));
            q.setParameter("itemName", GenericModel.setWorkaroundOracleEmptyStringAsNull(sourceItemDto.getItemName()));
            q.setParameter("elemRef", sourceItemDto.getElementRef());
            if (logger.isTraceEnabled()) {
                logger.trace("Before: Query: " + q.toString());
            }
            final SourceItem object = (SourceItem) q.getSingleResult();
            if (logger.isTraceEnabled()) {
                logger.trace("After: Query: " + q.toString());
            }
            return object;
        } catch (final NoResultException e) {
            return null;
        } catch (final Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            throw throwDDException(e);
        }
    }

    private SourceItem findSourceItemBySrcNameAndElemRef_per_childs(Source source, SourceItemDTO sourceItemDto) throws DDException {
        final ElementDAO elementDao = new ElementDAO(em);
        for (final SourceItem srcItem : source.getSourceItemList()) {
            // The DTO's element reference is resolved through ElementDAO once for every item
            // checked. The result is compared with ==, so a match needs the very same element
            // instance the source item holds. Stored item names must also be non-null.
            if (srcItem.getItemName().equals(sourceItemDto.getItemName()) && srcItem.getElementRef() == elementDao.determineElement(sourceItemDto
                    .getElementRef())) {
                return srcItem;
            }
        }
        return null;
    }

    private SourceItem findSourceItemBySrcNameAndElemRef(Source source, SourceItemDTO sourceItemDto) throws DDException {
        // Selects the in-memory child scan as the item lookup strategy.
        return findSourceItemBySrcNameAndElemRef_per_childs(source, sourceItemDto);
    }
}
