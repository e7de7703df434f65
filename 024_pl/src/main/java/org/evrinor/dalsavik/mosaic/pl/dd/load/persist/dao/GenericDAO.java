/*
 * Base for the DAOs here: it holds the EntityManager that subclasses use and pass to the DAOs they
 * create. It converts persistence exceptions into DDException codes. It also offers dtoContains,
 * which the determine methods use to reuse an entity cached on a DTO.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceException;
import javax.persistence.QueryTimeoutException;

import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.GenericModelDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.GenericModel;

public abstract class GenericDAO {
	protected EntityManager em;

	/**
	 * Unlike setEntityManager, the constructor accepts null.
	 */
	public GenericDAO(EntityManager em) {
		this.em = em;
	}

	public void setEntityManager(EntityManager em) {
		if (em == null) {
			throw new IllegalArgumentException("EntityManager is null");
		}
		this.em = em;
	}

	public EntityManager getEntityManager() {
		return em;
	}

	/**
	 * Returns the exception rather than throwing it, so callers write 'throw throwDDException(e)'.
	 * NoResultException, NonUniqueResultException and QueryTimeoutException are subclasses of
	 * PersistenceException. They are tested before it, so each keeps its own code, and anything
	 * unmatched gets -1.
	 */
	protected DDException throwDDException(Exception e) {
		DDException ddException;
		if (e instanceof IllegalArgumentException) {
			ddException = new DDException(5, e.getLocalizedMessage(), e);
		} else if (e instanceof NoResultException) {
			ddException = new DDException(6, e.getLocalizedMessage(), e);
		} else if (e instanceof NonUniqueResultException) {
			ddException = new DDException(2, e.getLocalizedMessage(), e);
		} else if (e instanceof IllegalStateException) {
			ddException = new DDException(1, e.getLocalizedMessage(), e);
		} else if (e instanceof QueryTimeoutException) {
			ddException = new DDException(3, e.getLocalizedMessage(), e);
		} else if (e instanceof IllegalArgumentException) {
			ddException = new DDException(4, e.getLocalizedMessage(), e);
		} else if (e instanceof PersistenceException) {
			ddException = new DDException(1, e.getLocalizedMessage(), e);
		} else {
			ddException = new DDException(-1, e.getLocalizedMessage(), e);
		}
		return ddException;
	}

	// returns the cached model object if it is still managed by the entity manager
	public GenericModel dtoContains(GenericModelDTO dto) {
		if (dto == null) {
			return null;
		}
		// The em.contains check turns away a cached entity that the current persistence context
		// does not manage, so the caller looks it up again instead of reusing a detached object.
		if (dto.getCachedObject() != null && em.contains(dto.getCachedObject())) {
			return (GenericModel) dto.getCachedObject();
		}
		return null;
	}

}
