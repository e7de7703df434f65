package org.evrinor.dalsavik.mosaic.pl.dsa.load.service;

import java.util.Arrays;
import java.util.List;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.R2Core;

/**
 * Web service of the persistence layer for the DSA data format (the server of {@link DWHClientWeb});
 * every call is handed to an {@link R2Core}.
 */
@WebService(endpointInterface = "org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface")
public class DWHServiceBean implements DSAInterface {
	private static final Logger logger = Logger.getLogger(DWHServiceBean.class.getSimpleName());

	private final DSAInterface core;

	// the R2Core parameters: JDBC URL[, driver]
	public DWHServiceBean(String... args) throws DSAException {
		core = new R2Core(args);
	}

	@Override
	public DSAPersistCategory persistObservationContainer(ObservationContainerDTO obsCont) throws DSAException {
		return core.persistObservationContainer(obsCont);
	}

	@Override
	public DSAPersistCategory persistObservationContainerList(ObservationContainerListDTO obsContList) throws DSAException {
		return core.persistObservationContainerList(obsContList);
	}

	@Override
	public void removeObservationContainerList(ObservationContainerListDTO obsContList) throws DSAException {
		core.removeObservationContainerList(obsContList);
	}

	@Override
	public ObservationContainerListDTO getObservationContainerList(ObservationContainerDTO obsCont) throws DSAException {
		return core.getObservationContainerList(obsCont);
	}

	@Override
	public ObservationContainerListDTO getObservationList(ObservationContainerListDTO obsContList) throws DSAException {
		return core.getObservationList(obsContList);
	}

	@Override
	public List<ObservationContainerDTO> getObservationContainerListByDatetime(String date) throws DSAException {
		return core.getObservationContainerListByDatetime(date);
	}

	/**
	 * Publishes the service: args[0] the address (e.g. http://127.0.0.1:18090/dwh), the others the
	 * R2Core parameters (JDBC URL[, driver]). Clients use the address plus "?wsdl".
	 */
	public static void main(String[] args) throws DSAException {
		Endpoint.publish(args[0], new DWHServiceBean(Arrays.copyOfRange(args, 1, args.length)));
		logger.info("DWHServiceBean published at " + args[0] + "?wsdl");
	}
}
