/*
 * Writes a DD container into a database through JPA. startOutcomingTransform opens an
 * EntityManager from the stored connection settings and calls mergeIntoDDContainer. That method
 * copies the container and, inside one transaction, hands language codes, code lists, attribute
 * types, element types, relation types, the element tree, relations and sources to their DAOs. The
 * finally block rolls back a transaction left open by a failure and closes the manager and its
 * factory. setDdContainer must be called first, and the caller's container itself is never written
 * to.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.outcoming.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.FlushModeType;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.util.JAXBSource;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.convert.outcoming.AbstractOutcoming;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.AttributeTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.CodeListDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.LanguageCodeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.RelationDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.RelationTypeDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.AttributeTypeDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.CodeListDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.ElementDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.ElementTypeDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.LanguageCodeDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.RelationDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.RelationTypeDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.SourceDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.Element;

public class OutG2D2Connector extends AbstractOutcoming {

	private final Logger logger = Logger.getLogger(getClass().getSimpleName());
	
	/**
	 * Wraps the caller's DTO; the merge only reads it, since all writes go through the copy in
	 * tempContainer.
	 */
	private DDContainer ddContainer;

	// the copy that mergeIntoDDContainer writes; its element tree is walked
	private DDContainer tempContainer;
	
	private String url;
	
	private String user;
	
	private String password;
	
	private String driver;
	
	/**
	 * Created anew by each startOutcomingTransform call and closed at its end; null until the
	 * first call.
	 */
	private EntityManager em = null;

	public OutG2D2Connector(String connectionUrl, String user, String passwd, String driver) {
		setUrl(connectionUrl);
		setUser(user);
		setPassword(passwd);
		setDriver(driver);
	}

	/**
	 * Picks the JDBC driver class from the URL prefix, ignoring case: "jdbc:mysql:..." gives
	 * com.mysql.jdbc.Driver. Any other prefix leaves the driver null, so createEntityManager sets
	 * no driver property; user and password stay null.
	 */
	public OutG2D2Connector(String connectionUrl) {
		String driver = null;
		if (connectionUrl.toLowerCase().startsWith("jdbc:oracle:"))
			driver = "oracle.jdbc.OracleDriver";
		else if (connectionUrl.toLowerCase().startsWith("jdbc:mysql:"))
			driver = "com.mysql.jdbc.Driver";
		else if (connectionUrl.toLowerCase().startsWith("jdbc:postgresql:"))
			driver = "org.postgresql.Driver";
		setUrl(connectionUrl);
		setDriver(driver);
	}

	public OutG2D2Connector(String connectionUrl, String driver) {
		setUrl(connectionUrl);
		setDriver(driver);
	}

	/**
	 * Only non-empty user, password and driver values are passed to the persistence unit
	 * "dd_load_persist_local", while the URL is always passed. COMMIT flush mode lets pending
	 * changes reach the database at commit rather than before each query.
	 */
	private void createEntityManager() throws PersistenceException {
		Map<String, String> emProperties = new HashMap<String, String>();
		
		if (getUser() != null && !getUser().isEmpty())
			emProperties.put("javax.persistence.jdbc.user", getUser());
		
		if (getPassword() != null && !getPassword().isEmpty())
			emProperties.put("javax.persistence.jdbc.password", getPassword());
		
		if (getDriver() != null && !getDriver().isEmpty())
			emProperties.put("javax.persistence.jdbc.driver", getDriver());
		
		emProperties.put("javax.persistence.jdbc.url", getUrl());
		
		EntityManagerFactory emf = Persistence
			.createEntityManagerFactory("dd_load_persist_local",
					emProperties);
		em = emf.createEntityManager();
		em.setFlushMode(FlushModeType.COMMIT);
	}

	/**
	 * Walks the element tree of tempContainer depth first. A null parent DTO asks for the
	 * top-level elements, and each child is resolved by ElementDAO below the already resolved
	 * parent entity. The child's short name extends the log path, so "/a" with child "b" becomes
	 * "/a/b". A null child list marks a leaf, whose path is logged.
	 */
	private void recursiveDetermineElementDTOs(ElementDTO parentElementDto, Element parentElement, 
		String path) throws DDException {

		List<ElementDTO> childElemDtoList = 
			tempContainer.findChildElements(parentElementDto);
		
		if (childElemDtoList != null) {
			ElementDAO elementDao = new ElementDAO(em);
			for (ElementDTO elemDto : childElemDtoList) {
				Element element = 
					elementDao.determineElement(elemDto, parentElement);
				recursiveDetermineElementDTOs(elemDto, element, 
					path + "/" + elemDto.getShortName());
			}
		} else
			if (logger.isInfoEnabled()) {
				logger.debug("imported item: " + path);
		}
	}

	private void mergeIntoDDContainer() throws DDException {

		if (logger.isInfoEnabled()) {
			logger.debug("before begin");
		}

		// Everything below runs in one transaction; a throw before commit leaves it active for the
		// rollback in startOutcomingTransform.
		em.getTransaction().begin();

		if (logger.isInfoEnabled()) {
			logger.debug("after begin");
		}
		
		// work on a clone so the original object is not changed: dependentclone() shares the DTOs,
		// so it is taken from a JAXB copy of the caller's container
		DDContainerDTO tempDDContainer = copy(ddContainer.getDdContainerDTO()).dependentclone();
		// The recursive walk reads this field, so it must be set before
		// recursiveDetermineElementDTOs is called.
		tempContainer = new DDContainer(tempDDContainer);
		
		// Reference data is resolved first: language codes, code lists and the three type lists
		// all run before the element tree, relations and sources.
		LanguageCodeDAO langCodeDao = new LanguageCodeDAO(em);
		for (LanguageCodeDTO languageCodeDto : tempDDContainer.getLanguageCodes())
			langCodeDao.determineLanguageCode(languageCodeDto);

		CodeListDAO codeListDao = new CodeListDAO(em);
		for (CodeListDTO codeListDto : tempDDContainer.getCodeList())
			codeListDao.determineCodeList(codeListDto);

		AttributeTypeDAO attrTypeDao = new AttributeTypeDAO(em);
		for (AttributeTypeDTO attrTypeDto : tempDDContainer.getAttributeTypes())
			attrTypeDao.determineAttributeType(attrTypeDto);

		ElementTypeDAO elemTypeDao = new ElementTypeDAO(em);
		for (ElementTypeDTO elemTypeDto : tempDDContainer.getElementTypes())
			elemTypeDao.determineElementType(elemTypeDto);

		RelationTypeDAO relationTypeDao = new RelationTypeDAO(em);
		for (RelationTypeDTO relationTypeDto : tempDDContainer.getRelationTypes())
			relationTypeDao.determineRelationType(relationTypeDto);

		// elements are attached below the element at rootPath
		ElementDAO findDao = new ElementDAO(em);
		// With a null rootPath the logged paths start empty; otherwise they start with "/" plus
		// the path normalized by ddContainer.
		Element rootElement = findDao.findElementPerPath(tempDDContainer.getRootPath());
		recursiveDetermineElementDTOs(null, rootElement, 
			tempDDContainer.getRootPath()!=null?
			"/" + ddContainer.normalizeDDPath(tempDDContainer.getRootPath()):"");

		RelationDAO relationDao = new RelationDAO(em);
		for (RelationDTO relationDto : tempDDContainer.getRelations())
			relationDao.determineRelation(relationDto);

		if (logger.isDebugEnabled()) {
			logger.debug("before overpass SourceDTO -> SourceDAO");
		}

		SourceDAO sourceDao = new SourceDAO(em);
		for (SourceDTO sourceDto : tempDDContainer.getSourceContainer().getSources()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Source name: " + sourceDto.getName());
			}
			sourceDao.determineSource(sourceDto);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("after overpass SourceDTO -> SourceDAO");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("before commit");
		}

		em.getTransaction().commit();

		if (logger.isInfoEnabled()) {
			logger.debug("after commit");
		}

	}

	/**
	 * Deep-copies the DTO by binding it to a JAXBSource and unmarshalling that into a new object
	 * graph, so only JAXB-mapped state is carried over. A JAXBException is wrapped in DDException
	 * code 4.
	 */
	private static DDContainerDTO copy(DDContainerDTO ddContainerDto) throws DDException {
		try {
			JAXBContext context = JAXBContext.newInstance(DDContainerDTO.class);
			return (DDContainerDTO) context.createUnmarshaller().unmarshal(new JAXBSource(context, ddContainerDto));
		} catch (JAXBException e) {
			throw new DDException(4, e);
		}
	}

	@Override
	public void startOutcomingTransform() throws Exception {
		// If creating the EntityManager fails, the try is never entered, so there is nothing to
		// close.
		createEntityManager();
		try {
			mergeIntoDDContainer();
		} finally {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			// The factory is fetched before em.close() because JPA does not allow
			// getEntityManagerFactory on a closed manager; closing the factory as well releases
			// what createEntityManager opened.
			EntityManagerFactory emf = em.getEntityManagerFactory();
			em.close();
			emf.close();
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * Returns the caller's DTO, which the merge leaves unchanged.
	 */
	public DDContainerDTO getDdContainer() {
		return ddContainer.getDdContainerDTO();
	}

	@Override
	public void setDdContainer(DDContainerDTO ddContainerDTO) {
		ddContainer = new DDContainer(ddContainerDTO);
	}
}
