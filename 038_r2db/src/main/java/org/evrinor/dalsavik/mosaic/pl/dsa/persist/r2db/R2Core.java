package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.DStoreObservationContainerDAO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.impl.DStoreObservationContainerDAOImpl;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.dao.impl.DStoreObservationDAOImpl;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreObservation;

/**
 * core to route to different ways to access database
 *
 */
public class R2Core implements DSAInterface {

    private static final Map<Map<String, String>, EntityManagerFactory> FACTORIES = new ConcurrentHashMap<>();

    /**
     * One EntityManager per instance, shared by every method here and by callers of
     * getEntityManager. An EntityManager is not thread-safe, so one instance must not be used from
     * several threads at once. The no-argument constructor leaves it null.
     */
    protected EntityManager em;
    /**
     * Uses getClass(), so a subclass logs under its own simple name.
     */
    protected final Logger logger = Logger.getLogger(getClass().getSimpleName());

    /**
     * constructor without setting up the entity manager.
     *
     * @throws DSAException
     *             general exception
     */
    public R2Core() throws DSAException {
    }

    /**
     * constructor to create all necessary internal structure to access database<br>
     * This construtor assumes that an persitence.xml is deployed called "dsa_load_persist_local".<br>
     * The driver is guessed from the connection string (Oracle, MySql, Postgresql and H2 only)
     *
     * @param connectionUrl
     *            connection string to database
     * @throws DSAException
     *             general exception
     */
    public R2Core(String connectionUrl) throws DSAException {
	_constructor(connectionUrl, null);
    }

    /**
     * constructor to create all necessary internal structure to access database<br>
     * This construtor assumes that an persitence.xml is deployed called "dsa_load_persist_local".
     *
     * @param connectionUrl
     *            connection string to database
     * @param driver
     *            driver class to connect to database
     * @throws DSAException
     *             general exception
     */
    public R2Core(String connectionUrl, String driver) throws DSAException {
	_constructor(connectionUrl, driver);
    }

    /**
     * constructor to create all necessary internal structure to access database<br>
     * This construtor assumes that an persitence.xml is deployed called "dsa_load_persist_local".<br>
     * To guess driver in this constructor will only works for Oracle, MySql, Postgresql and H2
     *
     * @param args
     *            arg[0] must be a connection string to database om connect to database<br>
     *            arg[1] is optional and give the user the oport to determine which driver class instead of the constructor determination<br>
     *            others not considered
     * @throws DSAException
     *             general exception
     */
    public R2Core(String... args) throws DSAException {
	// For one or two strings Java picks the fixed-arity constructors over this one. This runs only
	// for an explicit array or three or more strings, and an empty array fails on args[0].
	_constructor(args[0], args.length > 1 ? args[1] : null);
    }

    /**
     * implemenation of constructor
     *
     * @param connectionUrl
     *            connection string to database
     * @param driver
     *            driver class to connect to database
     * @throws DSAException
     *             general exception
     */
    protected void _constructor(String connectionUrl, String driver) throws DSAException {
	// An empty driver counts as absent. The prefix is matched case-insensitively; for any other
	// prefix the driver stays unset and no driver property is passed, so the one declared in the
	// persistence unit applies.
	if (driver == null || driver.isEmpty()) {
	    if (connectionUrl.toLowerCase().startsWith("jdbc:oracle:")) {
		driver = "oracle.jdbc.OracleDriver";
	    } else if (connectionUrl.toLowerCase().startsWith("jdbc:mysql:")) {
		driver = "com.mysql.jdbc.Driver";
	    } else if (connectionUrl.toLowerCase().startsWith("jdbc:postgresql:")) {
		driver = "org.postgresql.Driver";
	    } else if (connectionUrl.toLowerCase().startsWith("jdbc:h2:")) {
		driver = "org.h2.Driver";
	    }
	}
	Map<String, String> emProperties = new HashMap<String, String>();
	if (driver != null && !driver.isEmpty()) {
	    emProperties.put("javax.persistence.jdbc.driver", driver);
	}
	// Properties passed to createEntityManagerFactory override the matching entries of the
	// persistence unit "dsa_load_persist_local".
	emProperties.put("javax.persistence.jdbc.url", connectionUrl);
	// Instances with the same url and driver share one factory and its connection pool; it is
	// built on first use and kept for the life of the program.
	EntityManagerFactory emf = FACTORIES.computeIfAbsent(emProperties,
		properties -> Persistence.createEntityManagerFactory("dsa_load_persist_local", properties));
	em = emf.createEntityManager();
    }

    /**
     * persist the given ObservationContainer-object in the database.
     *
     * @param obsCont
     *            instance of object to be persisted
     *
     * @return saved ObservationContainer-object in database
     *
     * @throws DSAException
     *             general exception
     */
    private DStoreObservation _persistObservationContainer(ObservationContainerDTO obsCont) throws DSAException {
	// Any exception from validate() is reported with the same code 7 as a failed validation,
	// before the database is touched.
	try {
	    if (!obsCont.validate())
		throw new DSAException(7);
	} catch (Exception e) {
	    throw new DSAException(7);
	}
	DStoreObservationContainerDAO obsDao = new DStoreObservationContainerDAOImpl(em);
	DStoreObservation observation = null;
	try {
	    observation = obsDao.determineObservationContainer(obsCont);
	    return observation;
	} catch (DSAException e) {
	    logger.error(e.getLocalizedMessage(), e);
	    throw e;
	} catch (Exception e) {
	    logger.error(e.getLocalizedMessage(), e);
	    throw new DSAException(-1, e.getLocalizedMessage(), e);
	}
    }

    @Override
    public DSAPersistCategory persistObservationContainer(ObservationContainerDTO obsCont) throws DSAException {
	try {
	    em.getTransaction().begin();
	    DStoreObservation observation = this._persistObservationContainer(obsCont);
	    // The DAO returns null when the container is already stored; that maps to already_persist
	    // and the transaction is still committed.
	    DSAPersistCategory result = observation == null ? DSAPersistCategory.already_persist : DSAPersistCategory.persist;
	    em.getTransaction().commit();
	    return result;
	} catch (DSAException e) {
	    em.getTransaction().rollback();
	    throw e;
	} catch (Exception e) {
	    if (em.getTransaction().isActive())
		em.getTransaction().rollback();
	    throw new DSAException(-1, e.getLocalizedMessage(), e);
	} finally {
	    // clear() runs on success and failure alike, so the next call starts from an empty
	    // persistence context and objects loaded here are no longer managed.
	    em.clear();
	}
    }

    @Override
    public DSAPersistCategory persistObservationContainerList(ObservationContainerListDTO obsContList) throws DSAException {
	try {
	    // All containers share one transaction: a failure or an already stored container anywhere
	    // in the list undoes every container stored before it.
	    em.getTransaction().begin();
	    DStoreObservation observation = null;
	    for (ObservationContainerDTO obsCont : obsContList.getObservationContainers()) {
		observation = this._persistObservationContainer(obsCont);
		if (observation == null)
		    throw new DSAException(7);
	    }
	    // After any pass of the loop observation is non-null, so this yields persist; an empty
	    // list commits nothing and yields already_persist.
	    DSAPersistCategory result = observation == null ? DSAPersistCategory.already_persist : DSAPersistCategory.persist;
	    em.getTransaction().commit();
	    return result;
	} catch (DSAException e) {
	    em.getTransaction().rollback();
	    throw e;
	} catch (Exception e) {
	    if (em.getTransaction().isActive())
		em.getTransaction().rollback();
	    throw new DSAException(-1, e.getLocalizedMessage(), e);
	} finally {
	    em.clear();
	}
    }

    /**
     * give back default entity manager to the client for individual use
     *
     * @return default entity manager
     */
    public EntityManager getEntityManager() {
	// Work done through this manager shares the persistence context that the persist and remove
	// methods clear.
	return em;
    }

    /**
     * removes the given ObservationContainer-object from the database.
     *
     * @param obsCont
     *            instance of object to be removed
     *
     * @throws DSAException
     *             general exception
     */
    private void removeObservationContainer(ObservationContainerDTO obsCont) throws DSAException {
	try {
	    // Same rule as for persisting: any failure or exception in validation becomes code 7.
	    if (!obsCont.validate())
		throw new DSAException(7);
	} catch (Exception e) {
	    throw new DSAException(7);
	}
	DStoreObservationContainerDAO obsDao = new DStoreObservationContainerDAOImpl(em);
	try {
	    obsDao.removeObservationContainer(obsCont);
	} catch (DSAException e) {
	    logger.error(e.getLocalizedMessage(), e);
	    throw e;
	} catch (Exception e) {
	    logger.error(e.getLocalizedMessage(), e);
	    throw new DSAException(-1, e.getLocalizedMessage(), e);
	}
    }

    @Override
    public void removeObservationContainerList(ObservationContainerListDTO obsContList) throws DSAException {
	try {
	    // All removals share one transaction; one failing container undoes the removals before it.
	    em.getTransaction().begin();
	    for (ObservationContainerDTO obsCont : obsContList.getObservationContainers())
		this.removeObservationContainer(obsCont);
	    em.getTransaction().commit();
	} catch (DSAException e) {
	    em.getTransaction().rollback();
	    throw e;
	} catch (Exception e) {
	    if (em.getTransaction().isActive())
		em.getTransaction().rollback();
	    throw new DSAException(-1, e.getLocalizedMessage(), e);
	} finally {
	    em.clear();
	}
    }

    /**
     * give back ObservationContainer-list object for a given ObservationContainer.
     *
     * @param obsCont
     *            instance of object to search for
     *
     * @return ObservationContainer-list object
     *
     * @throws DSAException
     *             general exception
     */
    @Override
    public ObservationContainerListDTO getObservationContainerList(ObservationContainerDTO obsCont) throws DSAException {
	// query
	Query q = em.createNamedQuery("DStoreObservation.findByKeys");
	q.setParameter("observationId", obsCont.getObservation().getObservationId());
	q.setParameter("caseId", obsCont.getObservation().getCaseId());
	// getSingleResult throws NoResultException or NonUniqueResultException when no observation or
	// several match these keys; neither is wrapped in DSAException here.
	DStoreObservation observation = (DStoreObservation) q.getSingleResult();

	ObservationContainerListDTO obsListDto = new DStoreObservationContainerDAOImpl(em).determineObservationContainerListDTO(observation);
	return obsListDto;
    }

    /**
     * give back ObservationContainer-list object for a given ObservationContainer-list.
     *
     * @param obsContList
     *            list instance of objects to search for
     *
     * @return ObservationContainer-list object
     *
     * @throws DSAException
     *             general exception
     */
    @Override
    public ObservationContainerListDTO getObservationList(ObservationContainerListDTO obsContList) throws DSAException {
	// Results are appended in input order, and duplicates across inputs are kept.
	ObservationContainerListDTO resultObsContList = new ObservationContainerListDTO();
	for (ObservationContainerDTO obsCont : obsContList.getObservationContainers())
	    for (ObservationContainerDTO partObsCont : this.getObservationContainerList(obsCont).getObservationContainers())
		resultObsContList.add(partObsCont);
	return resultObsContList;
    }

    /**
     * Return a ObservationContainer for a the list of observations by a specific date-time
     *
     * @param date
     *            string for search in the database
     *
     * @return list of ObservationContainer objects
     *
     * @throws DSAException
     *             general exception
     */
    @Override
    public List<ObservationContainerDTO> getObservationContainerListByDatetime(String date) throws DSAException {
	Query q = em.createNamedQuery("DStoreObservation.findByTimestamp");
	// Timestamp.valueOf accepts only the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
	// IllegalArgumentException for anything else, including null.
	q.setParameter("timestamp", Timestamp.valueOf(date));
	List<DStoreObservation> obsContList = q.getResultList();
	List<ObservationContainerDTO> obsContListDto = new ArrayList<ObservationContainerDTO>();
	for (DStoreObservation obsCont : obsContList) {
	    // Only the observation is filled in; every other part of the container stays as a new
	    // ObservationContainerDTO has it.
	    ObservationContainerDTO obsContDto = new ObservationContainerDTO();
	    obsContDto.setObservation((new DStoreObservationDAOImpl(em)).determineObservationDTO(obsCont));
	    obsContListDto.add(obsContDto);
	}
	return obsContListDto;
    }
}
