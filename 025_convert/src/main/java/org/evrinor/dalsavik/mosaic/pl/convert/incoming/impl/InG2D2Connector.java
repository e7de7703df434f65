/*
 * Builds a data dictionary container directly from a database through JPA, starting at a given
 * element path. startIncomingTransform opens an EntityManager from the connection settings, then
 * walks the element tree depth-first: each element is mapped, linked to its parent DTO,
 * registered, and its sources are merged into the container by name. Afterwards the container's
 * root path is set to the parent of the normalized start path. The EntityManager and its factory
 * are closed on every exit path after they were created.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.incoming.impl;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;

import org.apache.commons.lang.StringUtils;
import org.evrinor.dalsavik.mosaic.pl.convert.incoming.AbstractIncoming;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.ElementDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.sourcedd.SourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.ElementDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.dao.SourceDAO;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.Element;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model.sourcedd.Source;

/**
 * 
 * This subclass will handle a direct database connection
 * 
 * 
 */
public class InG2D2Connector extends AbstractIncoming {

	private String url;
	private String user;
	private String password;
	private String driver;

	/**
	 * Set only by createEntityManager and closed again at the end of startIncomingTransform.
	 */
	private EntityManager em = null;

	/**
	 * After a read this holds the normalized form of the starting path, not the value that was
	 * passed in.
	 */
	private String rootPath;

	public InG2D2Connector(String rootPath, String connectionUrl, String user, String passwd, String driver) {
		setUrl(connectionUrl);
		setUser(user);
		setPassword(passwd);
		setDriver(driver);
		setRootPath(rootPath);
	}

	public InG2D2Connector(String rootPath, String connectionUrl, String driver) {
		setUrl(connectionUrl);
		setDriver(driver);
		setRootPath(rootPath);
	}

	public InG2D2Connector(String rootPath, String connectionUrl) {

		String driver = null;

		// The driver class is inferred from the URL prefix regardless of case; for any other
		// prefix it stays null and createEntityManager then leaves the driver property out.
		if(connectionUrl.toLowerCase().startsWith("jdbc:oracle:")) {
			driver = "oracle.jdbc.OracleDriver";
		} else if(connectionUrl.toLowerCase().startsWith("jdbc:mysql:")) {
			driver = "com.mysql.jdbc.Driver";
		} else if(connectionUrl.toLowerCase().startsWith("jdbc:postgresql:")) {
			driver = "org.postgresql.Driver";			
		} else if(connectionUrl.toLowerCase().startsWith("jdbc:h2:")) {
			driver = "org.h2.Driver";			
		}
		
		setUrl(connectionUrl);
		setDriver(driver);
		setRootPath(rootPath);
	}

	private void createEntityManager() throws PersistenceException {
		Map<String, String> emProperties = new HashMap<String, String>();

		// User, password and driver are passed only when non-empty, so values from the persistence
		// unit apply otherwise; the URL is always overridden.
		if (getUser() != null && !getUser().isEmpty()) {
			emProperties.put("javax.persistence.jdbc.user", getUser());
		}

		if (getPassword() != null && !getPassword().isEmpty()) {
			emProperties.put("javax.persistence.jdbc.password", getPassword());
		}

		if (getDriver() != null && !getDriver().isEmpty()) {
			emProperties.put("javax.persistence.jdbc.driver", getDriver());
		}

		emProperties.put("javax.persistence.jdbc.url", getUrl());

		EntityManagerFactory emf = Persistence.createEntityManagerFactory("dd_load_persist_local", emProperties);

		em = emf.createEntityManager();
	}

	private void readG2D2fromPath() throws Exception {

		Element element = new ElementDAO(em).findElementPerPath(rootPath);
		// A fresh container is created for every read, so earlier results are discarded.
		ddContainer = new DDContainer(new DDContainerDTO());

		addChilds(element, null);

		// set root path to interface

		// determine parent path
		rootPath = ddContainer.normalizeDDPath(rootPath);

		String newPath = null;

		// Derives the parent path; if normalization gives "a/b/c", pos is 3 and the root becomes
		// "/a/b", while a path with no slash or only a leading one gives null.
		if (rootPath != null) {
			int pos = rootPath.lastIndexOf("/");

			if (pos > 0) {
				newPath = "/" + rootPath.substring(0, pos);
			}
		}

		ddContainer.getDdContainerDTO().setRootPath(newPath);
	}

	private void addChilds(Element element, ElementDTO parentDto) throws Exception {

		ElementDTO elementDto = new ElementDAO(em).deepmapWithoutParents(element);

		if (parentDto != null) {
			elementDto.setParentElement(parentDto);
		}

		// Each element is registered before its children, so the registration order is a pre-order
		// traversal of the tree.
		ddContainer.registerDTOObject(elementDto);

		// determine
		// 1. source
		// element
		determineSource(element);

		// 2. child
		for (Element child : element.getChildElementList()) {
			addChilds(child, elementDto);
		}
	}

	private void determineSource(Element element) throws Exception {
		// 1. find sources

		SourceDAO sourceDao = new SourceDAO(em);

		for (Source source : sourceDao.findByElementId(element)) {
			SourceDTO sourceDto = sourceDao.deepmap(source);

			// 2. Search for existing source
			boolean bFound = false;

			// A linear scan by source name keeps the first DTO seen for each name;
			// StringUtils.equals treats two null names as equal.
			for (SourceDTO _sourceDto : ddContainer.getDdContainerDTO().getSourceContainer().getSources()) {
				if (StringUtils.equals(_sourceDto.getSourceName(), sourceDto.getSourceName())) {
					bFound = true;
					break;
				}
			}

			// 3. Add source if not yet present
			if (!bFound) {
				ddContainer.getDdContainerDTO().getSourceContainer().getSources().add(sourceDto);
			}
		}
	}

	@Override
	public void startIncomingTransform() throws Exception {
		// 1. Create EntityManager
		createEntityManager();

		// The EntityManager is created before the try block, so if that fails there is nothing for
		// the finally block to close.
		try {
			// 2. Read defined Data Dictionary path
			readG2D2fromPath();

			// 3. Close container
			this.ddContainer.closeContainer();
		} finally {
			// The factory is fetched before em.close(), because JPA does not allow
			// getEntityManagerFactory on a closed EntityManager.
			EntityManagerFactory emf = em.getEntityManagerFactory();
			em.close();
			emf.close();
		}
	}

	@Override
	public DDContainerDTO getDdContainer() {
		return ddContainer.getDdContainerDTO();
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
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

}
