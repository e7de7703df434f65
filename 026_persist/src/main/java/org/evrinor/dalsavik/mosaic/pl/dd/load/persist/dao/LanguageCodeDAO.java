/*
 * Converts language codes between LanguageCodeDTO and the LanguageCode entity, and resolves a DTO
 * to a stored entity. Both mapping directions copy only code and long name, so the deepmap
 * variants just delegate to shallowmap. determineLanguageCode is the write path. It first asks
 * dtoContains, then runs the LanguageCode.findByName named query on the code. It then either
 * persists a fresh entity or updates the long name of the found one, and stores the entity as the
 * DTO's cached object. The entity-to-DTO mapping likewise caches its DTO on the entity and reuses
 * it on later calls.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageCodeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.LanguageCode;

public class LanguageCodeDAO extends GenericDAO {
    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    //ctor
    public LanguageCodeDAO(EntityManager em) {
        super(em);
    }

    public LanguageCode shallowmap(LanguageCodeDTO languageCodeDto) {
        if (languageCodeDto == null) {
            return null;
        }
        LanguageCode languageCode = new LanguageCode();
        languageCode.setCode(languageCodeDto.getCode());
        languageCode.setLongName(languageCodeDto.getLongName());
        return languageCode;
    }

    public LanguageCode deepmap(LanguageCodeDTO languageCodeDto) {
        return shallowmap(languageCodeDto);
    }

    /**
     * Returns the DTO already cached on the entity when there is one, so repeated conversions of
     * the same entity yield the same DTO instance; otherwise it builds a new DTO and caches it.
     */
    public LanguageCodeDTO shallowmap(LanguageCode languageCode) {
        if (languageCode == null) {
            return null;
        }
        if (languageCode.getCachedObject() != null) {
            return (LanguageCodeDTO) languageCode.getCachedObject();
        }
        LanguageCodeDTO languageCodeDto = new LanguageCodeDTO();
        languageCodeDto.setCode(languageCode.getCode());
        languageCodeDto.setLongName(languageCode.getLongName());
        languageCode.setCachedObject(languageCodeDto);
        return languageCodeDto;
    }

    public LanguageCodeDTO deepmap(LanguageCode languageCode) {
        return shallowmap(languageCode);
    }

    /**
     * Only the long name is reconciled, because the code is the lookup key that found this entity
     * and so already matches. StringUtils.equals treats two nulls as equal, so null to null counts
     * as no change and logs nothing.
     */
    private void updateLanguageCode(LanguageCode languageCode, LanguageCodeDTO languageCodeDto) {
        if (!StringUtils.equals(languageCode.getLongName(), languageCodeDto.getLongName())) {
            logger.info("update LanguageCode '" + languageCode.getCode() + "': 'LongName' is changed ' from '" + languageCode.getLongName() + "' to '" + languageCodeDto.getLongName() + "'");
            languageCode.setLongName(languageCodeDto.getLongName());
        }
    }

    public LanguageCode determineLanguageCode(LanguageCodeDTO languageCodeDto) throws DDException {
        if (languageCodeDto == null) {
            return null;
        }
        LanguageCode languageCode = (LanguageCode) dtoContains(languageCodeDto);
        if (languageCode != null) {
            return languageCode;
        }
        // The code is bound as the value of the name query; null here means no stored language
        // code exists yet.
        languageCode = findByName(languageCodeDto.getCode());
        if (languageCode == null) {
            languageCode = shallowmap(languageCodeDto);
            if (logger.isDebugEnabled()) {
                logger.debug("persist " + languageCode.toString());
            }
            // Only a new entity needs persist; an existing one was returned by the query and is
            // changed in place.
            em.persist(languageCode);
        } else {
            updateLanguageCode(languageCode, languageCodeDto);
        }
        languageCodeDto.setCachedObject(languageCode);
        return languageCode;
    }

    /**
     * getSingleResult reports a missing row by NoResultException, which becomes null. Any other
     * failure, including more than one matching row, is logged and rethrown as the exception built
     * by throwDDException.
     */
    public LanguageCode findByName(String name) throws DDException {
        try {
            Query q = em.createNamedQuery("LanguageCode.findByName");
            q.setParameter("value", GenericModel.setWorkaroundOracleEmptyStringAsNull(name));
            if (logger.isTraceEnabled()) {
                logger.trace("Before: Query: " + q.toString());
            }
            LanguageCode object = (LanguageCode) q.getSingleResult(); //throws NoResultException!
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
