/*
 * Builds a persistence backend by loading a DAO class from its fully qualified name and creating
 * it with an output directory and an optional file name. Both persist calls are handed to that
 * DAO. Each remove and query method is rejected with DSAException code 4.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.dao.AbstractDao;

public class SpssCore implements DSAInterface {
	protected final Logger logger = Logger.getLogger(this.getClass().getSimpleName());

	/**
	 * Set only by _constructor; a constructor either assigns it or throws, so a built instance
	 * always has a DAO.
	 */
	protected AbstractDao dao;	

	/**
	 * args[0] is the DAO class name, args[1] the output directory and args[2] the file name;
	 * missing trailing arguments become null. At least one argument is required, or indexing
	 * args[0] throws before _constructor runs.
	 */
	public SpssCore(String... args) throws DSAException {
		_constructor(args[0], (args.length > 1) ? args[1] : null, (args.length > 2) ? args[2] : null);
	}

	public SpssCore(String daoName, String dirName) throws DSAException {
		_constructor(daoName, dirName, null);
	}

	public SpssCore(String daoName, String dirName, String fileName) throws DSAException {
		_constructor(daoName, dirName, fileName);
	}

	/**
	 * The DAO class must declare a (File, String) constructor. A missing class or constructor, a
	 * failed instantiation, or a class that does not extend AbstractDao is wrapped in DSAException
	 * code 5. outputName may be null.
	 */
	protected void _constructor(String daoName, String outputDir, String outputName) throws DSAException {
		if ((outputDir != null) && (daoName != null)) {
			try {
				@SuppressWarnings("unchecked")
				Class<AbstractDao> daoClass = (Class<AbstractDao>) Class.forName(daoName);
				Constructor<AbstractDao> constructor = daoClass.getDeclaredConstructor(File.class, String.class);
				dao = constructor.newInstance(new File(outputDir), outputName);
			} catch (Exception e) {
				throw new DSAException(5, "cannot initial dao-class", e);
			}
		} else {
			throw new DSAException(5, "parameters cannot be null");
		}
	}

	@Override
	public DSAPersistCategory persistObservationContainer(ObservationContainerDTO obsCont) throws DSAException {
		return dao.persistObservationContainer(obsCont);
	}

	@Override
	public DSAPersistCategory persistObservationContainerList(ObservationContainerListDTO obsContList) throws DSAException {
		return dao.persistObservationContainerList(obsContList);
	}

	@Override
	public void removeObservationContainerList(ObservationContainerListDTO obsContList) throws DSAException {
		throw new DSAException(4, "removeObservationContainerList is not implemented");
	}

	@Override
	public ObservationContainerListDTO getObservationContainerList(ObservationContainerDTO obsCont) throws DSAException {
		throw new DSAException(4, "getObservationContainerList is not implemented");
	}

	@Override
	public ObservationContainerListDTO getObservationList(ObservationContainerListDTO obsContList) throws DSAException {
		throw new DSAException(4, "getObservationList is not implemented");
	}

	@Override
	public List<ObservationContainerDTO> getObservationContainerListByDatetime(String date) throws DSAException {
		throw new DSAException(4, "getObservationContainerListByDatetime is not implemented");
	}

}
