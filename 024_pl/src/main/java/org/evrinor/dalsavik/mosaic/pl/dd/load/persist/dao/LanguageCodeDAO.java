/*
 * Converts language codes between LanguageCodeDTO and the LanguageCode entity and turns a DTO into
 * a managed entity during a load. determineLanguageCode drives this: it takes any entity
 * dtoContains yields for the DTO, otherwise looks one up by code, and then either persists a fresh
 * copy built by shallowmap or copies a changed long name onto the stored one. Only code and long
 * name are mapped, so deep and shallow mapping give the same result.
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

	// Logger
	private final Logger logger = Logger.getLogger(this.getClass().getSimpleName());

	public LanguageCodeDAO(EntityManager em) {
		super(em);
	}

	/**
	 * Builds a new, unpersisted entity from the DTO's code and long name; a null DTO gives null.
	 */
	public LanguageCode shallowmap(LanguageCodeDTO languageCodeDto) {
		if (languageCodeDto == null) {
			return null;
		}
		LanguageCode languageCode = new LanguageCode();
		languageCode.setCode(languageCodeDto.getCode());
		languageCode.setLongName(languageCodeDto.getLongName());
		return languageCode;
	}

	// LanguageCode does not have relations
	public LanguageCode deepmap(LanguageCodeDTO languageCodeDto) {
		return shallowmap(languageCodeDto);
	}

	/**
	 * A DTO already cached on the entity is returned as is, so mapping one entity twice yields the
	 * same DTO instance; otherwise a new DTO is built and stored as the entity's cached object.
	 */
	public LanguageCodeDTO shallowmap(LanguageCode languageCode) {
		if (languageCode == null) {
			return null;
		} else if (languageCode.getCachedObject() != null) {
			return (LanguageCodeDTO) languageCode.getCachedObject();
		}
		LanguageCodeDTO languageCodeDto = new LanguageCodeDTO();
		languageCodeDto.setCode(languageCode.getCode());
		languageCodeDto.setLongName(languageCode.getLongName());
		languageCode.setCachedObject(languageCodeDto);
		return languageCodeDto;
	}

	// LanguageCode does not have relations
	public LanguageCodeDTO deepmap(LanguageCode languageCode) {
		return shallowmap(languageCode);
	}

	/**
	 * Only the long name is updated, because the code is the key findByName matched on.
	 * StringUtils.equals treats two nulls as equal, so null to null neither logs nor writes.
	 */
	private void updateLanguageCode(LanguageCode languageCode, LanguageCodeDTO languageCodeDto) {
		if (!StringUtils.equals(languageCode.getLongName(), languageCodeDto.getLongName())) {
			logger.info("update LanguageCode '" + languageCode.getCode() + "': 'LongName' is changed ' from '" + languageCode.getLongName() + "' to '"
					+ languageCodeDto.getLongName() + "'");
			languageCode.setLongName(languageCodeDto.getLongName());
		}
	}

	public LanguageCode determineLanguageCode(LanguageCodeDTO languageCodeDto) throws DDException {
		// null?
		if (languageCodeDto == null) {
			return null;
		}
		// check create context
		LanguageCode languageCode = (LanguageCode) dtoContains(languageCodeDto);
		if (languageCode != null) {
			return languageCode;
		}
		// check persisted
		languageCode = findByName(languageCodeDto.getCode());
		// new?
		if (languageCode == null) {
			languageCode = shallowmap(languageCodeDto);
			if (logger.isDebugEnabled()) {
				logger.debug("persist " + languageCode.toString());
			}
			em.persist(languageCode);
		} else {
			// update
			updateLanguageCode(languageCode, languageCodeDto);
		}
		// put in cache
		languageCodeDto.setCachedObject(languageCode);
		return languageCode;
	}

	public LanguageCode findByName(String name) throws DDException {
		try {
			// create query
			Query q = em.createNamedQuery("LanguageCode.findByName");
			q.setParameter("value", GenericModel.setWorkaroundOracleEmptyStringAsNull(name));
			if (logger.isTraceEnabled()) {
				logger.trace("Before: Query: " + q.toString());
			}
			// execute query
			LanguageCode object = (LanguageCode) q.getSingleResult();
			if (logger.isTraceEnabled()) {
				logger.trace("After: Query: " + q.toString());
			}
			return object;
		} catch (NoResultException e) {
			// return
			return null;
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			throw throwDDException(e);
		}
	}
}
