/*
 * Looks up a data-dictionary Element in one of two ways: by a source item name plus a list of
 * attribute/value patterns, or by its public reference id. Either way it returns a DDReferenceDTO
 * holding the public id, a slash path built from the element's ancestor names, and, if requested,
 * mapped content wrapped in a DDContainerDTO. The constructor builds the outer parts of the native
 * SQL by reading JPA mapping annotations through reflection. Pattern lookups splice their
 * generated conditions between those two parts. Both public methods clear the shared EntityManager
 * before delegating to a private query method.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.service;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.Table;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDReferenceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDServiceContent;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourcePatternDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.ElementDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.Element;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.sourcedd.Source;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.sourcedd.SourceItem;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.sourcedd.SourcePattern;

public abstract class DDServiceCore implements DDService {

  /**
   * The PRE fragment ends with an open parenthesis and the POST fragment closes it, so the
   * OR-joined pattern conditions must be placed between them.
   */
  private static final String                JPQL_INNER_QUERY_DDREF_PRE  = "SELECT count(sp) count, s.sourcePatternList sourcePatternList"
                                                                            + "FROM SourcePattern sp, Source s"
                                                                            + "WHERE  s.sourcePatternList = sp "
                                                                            + "   AND  (";
  private static final String                JPQL_INNER_QUERY_DDREF_POST = "  )"
                                                                            + "GROUP BY s.sourcePatternList";

  /**
   * Every lookup runs through this entity manager, and nothing in this class assigns it. It must
   * therefore be set before either public request method is called, because each of them starts by
   * calling clear on it.
   */
  protected     EntityManager                em;

  /**
   * The logger is named after the simple name of the runtime subclass, not after this abstract
   * class.
   */
  protected final Logger                     logger = Logger.getLogger(this.getClass().getSimpleName());

  /**
   * The two halves of the native pattern query are set once by init_sql_query_strings, and the
   * per-request pattern conditions go between them.
   */
  private String                             sqlNativeQueryDdrefPre;
  private String                             sqlNativeQueryDdrefPost;

  // builds the native query frame from the column and table names of the mapped entities
  public void init_sql_query_strings() throws SecurityException, NoSuchFieldException {

    // Table and column names come from the entities' JPA annotations, so this SQL follows the
    // mapping. A renamed field raises NoSuchFieldException. The inner subquery counts matching
    // pattern rows for each source, and the outer query selects the element reference column of
    // the matching source item.
    sqlNativeQueryDdrefPre = "SELECT si."
        + SourceItem.class.getDeclaredField("elementRef").getAnnotation(JoinColumn.class).name()+" "
        + "FROM ("
        + "   SELECT count(*) count, "
        + Source.class.getDeclaredField("sourcePatternList").getAnnotation(JoinColumn.class).name()
        + "   FROM "+SourcePattern.class.getAnnotation(Table.class).name()+" sp"
        + "   WHERE ";

    // The grouping column fk_source_id is written literally, so it must equal the join column name
    // of Source.sourcePatternList selected above. Example: a source with sourcePatternListLength 2
    // whose two patterns both match gets count 2 and passes 2 <= 2; if only one matches, 1 <= 2
    // fails.
    sqlNativeQueryDdrefPost = "   GROUP BY sp.fk_source_id  ) attr_count, "
        +Source.class.getAnnotation(Table.class).name()+" s, "
        +SourceItem.class.getAnnotation(Table.class).name()+" si " 
        + " WHERE "
        + "       s."+Source.class.getDeclaredField("sourcePatternListLength").getAnnotation(Column.class).name()+" <= attr_count.count "
        + "   AND s."+GenericModel.class.getDeclaredField("id").getAnnotation(Column.class).name()+" = attr_count.fk_source_id"
        + "   AND si."+SourceItem.class.getDeclaredField("itemName").getAnnotation(Column.class).name()+" = :item "
        + "   AND si."+Source.class.getDeclaredField("sourceItemList").getAnnotation(JoinColumn.class).name()+" = s."+GenericModel.class.getDeclaredField("id").getAnnotation(Column.class).name()+"";

    if(logger.isDebugEnabled()) {
      logger.debug("sqlNativeQueryDdrefPre ="+sqlNativeQueryDdrefPre);
      logger.debug("sqlNativeQueryDdrefPost="+sqlNativeQueryDdrefPost);
    }
  }

  /**
   * Both reflection failures are wrapped in the same DDException code, so a constructed instance
   * always has both SQL halves ready.
   */
  public DDServiceCore() throws DDException {
    try {
      init_sql_query_strings();
    } catch (SecurityException e) {
      throw new DDException(4, e);
    } catch (NoSuchFieldException e) {
      throw new DDException(4, e);
    }
  }

  /**
   * Walks up from the element through its parents, prepending "/name" at each step, so the root
   * comes first. Example: c under b under a gives "/a/b/c". The body runs before the null check,
   * so a null element fails on getName.
   */
  private String generateUniformResourceLocatorFromElement(Element element) {
    String uniformResourceLocator = "";
    do {
      uniformResourceLocator = "/" + element.getName() + uniformResourceLocator;
      element = element.getParentElement();
    } while (element != null);

    return uniformResourceLocator;
  }

  /**
   * DDContainer fills the DTO it was built around, and that same DTO is returned.
   */
  private DDContainerDTO fillDDContainerWithElementDTO(final ElementDTO elementDto, DDServiceContent bGetContent) {
    DDContainerDTO ddContainerDto = new DDContainerDTO();
    DDContainer ddContainer = new DDContainer(ddContainerDto);
    ddContainer.fillDDContainerWithOneElementDTO(elementDto, bGetContent);
    return ddContainer.getDdContainerDTO();
  }

  private DDReferenceDTO requestDDReference_native(List<SourcePatternDTO> sourcePatternList,
      String sourceItemStr,
      Date timeOfSurvey,
      DDServiceContent bGetContent) throws DDException {
    DDReferenceDTO ddRefDto = null;

    // Each pattern i adds conditions named attribute{i} and value{i}, and a null value becomes IS
    // NULL with no value parameter. Example: the second of two patterns has a null value, giving
    // "sp.attribute=:attribute0 AND sp.value=:value0 OR sp.attribute=:attribute1 AND sp.value IS
    // NULL". AND binds tighter than OR, so each pair stays together.
    StringBuilder querySqlString = new StringBuilder();
    int patternIndex = 0;
    for (SourcePatternDTO sourcePattern : sourcePatternList) {
      querySqlString.append( // OR / nothing (first element)
          (querySqlString.length() > 0 ? " OR " : "")
          + "sp.attribute=:attribute"+patternIndex+" AND "
          + "sp.value"+(sourcePattern.getValue()!=null?"=:value"+patternIndex:" IS NULL"));
      patternIndex++;
    }
    // The frame is added only after the loop because the loop's length check for " OR " depends on
    // the builder holding nothing but conditions.
    querySqlString.insert(0, sqlNativeQueryDdrefPre);
    querySqlString.append(sqlNativeQueryDdrefPost);
    
    // Only applied when a survey time is given: the item's begin must be null or at most the time,
    // and its end must be null or after it, so begin is inclusive and end exclusive. Without a
    // time, no validity filter is applied.
    if (timeOfSurvey != null) {
      querySqlString.append(
          " AND ("
          + "    ( (si.validity_begin is null            ) AND (si.validity_end is null           ) )"
          + " OR ( (si.validity_begin <= :sqlTimeOfSurvey) AND (si.validity_end is null           ) )"
          + " OR ( (si.validity_begin is null            ) AND (si.validity_end > :sqlTimeOfSurvey) )"
          + " OR ( (si.validity_begin <= :sqlTimeOfSurvey) AND (si.validity_end > :sqlTimeOfSurvey) )"
          + ")");
    }
    if (logger.isDebugEnabled()) {
      logger.debug(querySqlString.toString());
    }
    
    try {
      Query q = em.createNativeQuery(querySqlString.toString());
      q.setParameter("item", sourceItemStr);
      // Parameters are bound with the same indexes used when the SQL was built. A value parameter
      // is bound only when the value is non-null, matching the places where IS NULL was written
      // instead.
      for (int i = 0; i < sourcePatternList.size(); i++) {
        SourcePatternDTO sourcePattern = sourcePatternList.get(i);
        q.setParameter("attribute" + i, GenericModel.setWorkaroundOracleEmptyStringAsNull(sourcePattern.getAttribute()));
        if (sourcePattern.getValue() != null)
          q.setParameter("value" + i, GenericModel.setWorkaroundOracleEmptyStringAsNull(sourcePattern.getValue()));
      }
      if (timeOfSurvey != null) q.setParameter("sqlTimeOfSurvey", timeOfSurvey);
      
      if (logger.isTraceEnabled())
        logger.trace("Before: Query: " + q.toString());

      // Zero rows or more than one row raise exceptions, which the catch blocks below turn into
      // DDExceptions naming the item and patterns. The single column is the element id, parsed
      // through toString into a Long for em.find.
      Object obj = q.getSingleResult();
      
      Long ddRef = new Long(obj.toString());
      Element element = new Element();

      element = (Element) em.find(Element.class, ddRef);
      
      ddRefDto = new DDReferenceDTO();
      ddRefDto.setPublicDDReferenceID(element.getPublicDDReferenceID());
      ddRefDto.setUniformResourceLocator(generateUniformResourceLocatorFromElement(element));

      // content requested
      if (!bGetContent.equals(DDServiceContent.NONE)) {
        // attributes only
        if (bGetContent.equals(DDServiceContent.ATTRIBUTES)) {
          ElementDTO elementDto = new ElementDAO(em).specialmap_onlyAttributes_a_TypeName(element);
          ddRefDto.setDdContainer(fillDDContainerWithElementDTO(elementDto, bGetContent));
          // complete content
        } else {
          ElementDTO elementDto = new ElementDAO(em).deepmap(element);
          ddRefDto.setDdContainer(fillDDContainerWithElementDTO(elementDto, bGetContent));
        }
      }

      if (logger.isTraceEnabled())
        logger.trace("After: Query: " + q.toString());
    } catch (NoResultException e) {
      throw new DDException(6, e.getLocalizedMessage() + " -> Item: '"+sourceItemStr+"' not found ("+"sourcePatternList="+sourcePatternList+")", e);
    } catch (NonUniqueResultException e) {
      throw new DDException(6, e.getLocalizedMessage() + " -> Item: '"+sourceItemStr+"' not unique ("+"sourcePatternList="+sourcePatternList+")", e);
    } catch (PersistenceException e) {
      logger.error(e.getLocalizedMessage(), e);
      throw new DDException(6, e.getLocalizedMessage(), e);
    } catch (Exception e) {
      logger.error(e.getLocalizedMessage(), e);
      throw new DDException(-1, e.getLocalizedMessage(), e);
    }
    return ddRefDto;
  }

  private DDReferenceDTO requestDDReference_jpql(List<SourcePatternDTO> sourcePatternList,
      String sourceItemStr,
      DDServiceContent bGetContent) throws DDException {
    String source_pattern_where = "";
    for (SourcePatternDTO sourcePattern : sourcePatternList) {
      source_pattern_where = source_pattern_where.concat( // OR / nothing (first element)
          (source_pattern_where.length() > 0 ? " OR " : "")                
          + "sp.attribute='"+sourcePattern.getAttribute()+"' AND "
          + "sp.value='"+sourcePattern.getValue()+"'");
    }

    try {
      String queryString =
          JPQL_INNER_QUERY_DDREF_PRE
              + source_pattern_where
              + JPQL_INNER_QUERY_DDREF_POST;

      if (logger.isDebugEnabled()) {
        logger.debug(queryString);
      }
      Query q = em.createQuery(queryString);
      if (logger.isTraceEnabled())
        logger.trace("Before: Inner query: " + q.toString());

      try {
        Object object = q.getResultList();
        List resultsInnerQuery = (List) object;

        if (logger.isTraceEnabled())
          logger.trace("After: Inner query: " + q.toString());

        Iterator<Object> stIterator = resultsInnerQuery.iterator();
        while (stIterator.hasNext()) {
        }
      } catch (NoResultException e) {
        // no result: nothing to do
      } catch (NonUniqueResultException e) {
        e.printStackTrace();
      }
    } catch (PersistenceException e) {
      logger.error(e);
      throw new DDException(1, e.getLocalizedMessage(), e);
    }
    return null;
  }

  /**
   * Looks up the element through the named query Element.findByPublicDDRefID with the parameter
   * pubddrefid. Unlike the pattern path, any content option other than NONE, ATTRIBUTES included,
   * gets the full deepmap.
   */
  private DDReferenceDTO requestDDReferencePerPubDDRefID_jpql(String publicDDRefId,
      DDServiceContent bGetContent) throws DDException {
    DDReferenceDTO ddRefDto = null;

    try {
      Query q = em.createNamedQuery("Element.findByPublicDDRefID");
      q.setParameter("pubddrefid", publicDDRefId);

      if (logger.isTraceEnabled())
        logger.trace("Before: Query: " + q.toString());

      Element element = (Element) q.getSingleResult();

      ddRefDto = new DDReferenceDTO();
      ddRefDto.setPublicDDReferenceID(element.getPublicDDReferenceID());
      ddRefDto.setUniformResourceLocator(generateUniformResourceLocatorFromElement(element));

      if (!bGetContent.equals(DDServiceContent.NONE)) {
        ElementDTO elementDto = new ElementDAO(em).deepmap(element);
        ddRefDto.setDdContainer(fillDDContainerWithElementDTO(elementDto, bGetContent));
      }

      logger.trace("After: Query: " + q.toString());

    } catch (NoResultException e) {
      // A missing or duplicate public id is reported with the id in the message, using the same
      // code as the pattern lookup.
      throw new DDException(6, e.getLocalizedMessage() + " -> PublicDDReferenceID: '"+publicDDRefId+"' not found", e);
    } catch (NonUniqueResultException e) {
      throw new DDException(6, e.getLocalizedMessage() + " -> PublicDDReferenceID: '"+publicDDRefId+"' not unique", e);
    } catch (PersistenceException e) {
      logger.error(e.getLocalizedMessage(), e);
      throw new DDException(6, e.getLocalizedMessage(), e);
    } catch (Exception e) {
      logger.error(e.getLocalizedMessage(), e);
      throw new DDException(-1, e.getLocalizedMessage(), e);
    }
    return ddRefDto;
  }
  
  @Override
  public DDReferenceDTO requestDDReference(List<SourcePatternDTO> sourcePatternList,
                                           String sourceItemStr,
                                           Date timeOfSurvey,
                                           DDServiceContent bGetContent) throws DDException {
    // The public lookup by patterns always uses the native query path. Each request starts with
    // an empty persistence context, so it maps fresh entities and never shares DTOs with an earlier result.
    em.clear();
    return requestDDReference_native(sourcePatternList, sourceItemStr, timeOfSurvey, bGetContent);
  }
      
  @Override
  public DDReferenceDTO requestDDReferencePerPubDDRefID(String publicDDRefId, 
                                                        DDServiceContent bGetContent) throws DDException {
    // The same context reset as the pattern lookup is applied before the lookup by public id.
    em.clear();
    return requestDDReferencePerPubDDRefID_jpql(publicDDRefId, bGetContent);
  }
  
}
