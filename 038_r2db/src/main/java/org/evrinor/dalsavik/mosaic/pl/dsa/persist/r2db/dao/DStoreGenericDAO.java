package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceException;
import javax.persistence.QueryTimeoutException;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.hibernate.HibernateException;

/**
 * Base for the data-store DAOs. It holds the EntityManager and helpers shared by all entity types,
 * and never begins or commits a transaction itself.
 */
public abstract class DStoreGenericDAO {
    protected Logger logger = Logger.getLogger(getClass());
    protected EntityManager em;

    /**
     * Unlike setEntityManager, this does not reject null.
     */
    public DStoreGenericDAO(EntityManager em) {
	super();
	this.em = em;
    }

    /**
     * sets the entity manager for database access
     *
     * @param em
     *            instance of entity manager
     */
    public void setEntityManager(EntityManager em) {
	if (em == null)
	    throw new IllegalArgumentException("EntityManager is null");

	this.em = em;
    }

    /**
     * give back the entity manager for database access
     *
     * @return instance of entity manager
     */
    public EntityManager getEntityManager() {
	return em;
    }

    /**
     * creates the correct exception based on a general exception.
     *
     * @param e
     *            instance of exception to be converted
     *
     * @return instance of exception in DSA-style
     */
    protected DSAException throwDSAException(Exception e) {
	// Returns the exception instead of throwing it, so the caller must throw it.
	// NoResultException, NonUniqueResultException and QueryTimeoutException extend
	// PersistenceException, so they must be tested before the PersistenceException branch or all
	// would map to code 1.
	DSAException dwhException;
	if (e instanceof IllegalArgumentException)
	    dwhException = new DSAException(5, e.getLocalizedMessage(), e);
	else if (e instanceof NoResultException)
	    dwhException = new DSAException(6, e.getLocalizedMessage(), e);
	else if (e instanceof NonUniqueResultException)
	    dwhException = new DSAException(2, e.getLocalizedMessage(), e);
	else if (e instanceof IllegalStateException)
	    dwhException = new DSAException(1, e.getLocalizedMessage(), e);
	else if (e instanceof QueryTimeoutException)
	    dwhException = new DSAException(3, e.getLocalizedMessage(), e);
	else if (e instanceof IllegalArgumentException)
	    dwhException = new DSAException(4, e.getLocalizedMessage(), e);
	else if (e instanceof PersistenceException)
	    dwhException = new DSAException(1, e.getLocalizedMessage(), e);
	else
	    dwhException = new DSAException(-1, e.getLocalizedMessage(), e);
	return dwhException;
    }

    /**
     * deletes all objects from data-store for the given class name.
     *
     * @param className
     *            name of class for deltion
     *
     * @throws DSAException
     *             general exception
     */
    public void deleteAll(String className) throws DSAException {
	// Entries are removed one by one through the persistence context and reach the database only
	// when the caller's transaction flushes or commits. A failed query already arrives converted
	// to code 1.
	try {
	    List entries = this.getAllEntries(className);
	    for (Object entry : entries)
		em.remove(entry);
	} catch (HibernateException e) {
	    logger.error(e);
	    throw new DSAException(1, e.getLocalizedMessage(), e);
	}
    }

    /**
     * give back all objects from data-store from the given class name.
     *
     * @param className
     *            name of class
     *
     * @return list of found objects from given class
     * @throws DSAException
     *             general exception
     */
    public List getAllEntries(String className) throws DSAException {
	try {
	    // className goes into the query text as a JPQL entity name, not a table name, and must be
	    // one the persistence unit maps.
	    List entries = em.createQuery("FROM " + className + " c").getResultList();
	    return entries;
	} catch (PersistenceException e) {
	    logger.error(e);
	    throw new DSAException(1, e.getLocalizedMessage(), e);
	}
    }

    /**
     * count all objects from data-store from the given class name.
     *
     * @param className
     *            name of class
     *
     * @return number of found objects from given class
     * @throws DSAException
     *             general exception
     */
    public int countAll(String className) throws DSAException {
	// intValue() wraps counts above Integer.MAX_VALUE.
	try {
	    // count() may come back as Long, so convert through Number
	    int count = ((Number) em.createQuery("SELECT count(c) FROM " + className + " c").getSingleResult()).intValue();
	    return count;
	} catch (PersistenceException e) {
	    logger.error(e);
	    throw new DSAException(1, e.getLocalizedMessage(), e);
	}
    }
}
