/*
 * Builds a DSAInterface implementation picked at runtime by class name and forwards every persist,
 * remove and query call to it unchanged, returning its results and letting its DSAException
 * propagate. The wrapped connector is the only state and is set once by the constructor.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.load.service;

import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAPersistCategory;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;

public class DSAClientNative implements DSAInterface {
	protected final Logger logger = Logger.getLogger(this.getClass().getSimpleName());
	
	/**
	 * Assigned only in the constructor; every interface method delegates to it.
	 */
	protected DSAInterface connector = null;
	
	
	// The first argument names the connector class; the remaining ones are passed to its String[] constructor.
	public DSAClientNative(String... args) throws Exception {
		Class<DSAInterface> connectorClass = null;
		// With no arguments this length is -1, so a NegativeArraySizeException is thrown before
		// any class is loaded.
		String[] connectorParameters = new String[args.length - 1];
		
		Integer parameterIndex = 0;
		for(String arg: args) {
			// Only the first argument is used as a class name; after that connectorClass is
			// non-null and every later argument is copied in order.
			if (connectorClass == null) {
				connectorClass = (Class<DSAInterface>) Class.forName(arg);
			}
			else {
				connectorParameters[parameterIndex++] = arg;
			}
		}
		
		// For example, {"a.B"} uses B's no-argument constructor, while {"a.B","x","y"} calls
		// B(String[]) with {"x","y"}.
		if (connectorParameters.length == 0) {
			connector = connectorClass.newInstance();
		}
		else {
			Constructor<DSAInterface> constructor = connectorClass.getDeclaredConstructor(String[].class);
			// Wrapping in Object[] passes the array as the single String[] argument instead of
			// spreading its elements as separate varargs.
			connector = constructor.newInstance(new Object[] { connectorParameters });
		}
	}
	


	@Override
	public DSAPersistCategory persistObservationContainer(
			ObservationContainerDTO obsCont) throws DSAException {
		return connector.persistObservationContainer(obsCont);
		
	}

	@Override
	public DSAPersistCategory persistObservationContainerList(
			ObservationContainerListDTO obsContList) throws DSAException {
		return connector.persistObservationContainerList(obsContList);
	}

	@Override
	public void removeObservationContainerList(
			ObservationContainerListDTO obsContList) throws DSAException {
		connector.removeObservationContainerList(obsContList);
	}

	@Override
	public ObservationContainerListDTO getObservationContainerList(
			ObservationContainerDTO obsCont) throws DSAException {
		return connector.getObservationContainerList(obsCont);
	}

	@Override
	public ObservationContainerListDTO getObservationList(
			ObservationContainerListDTO obsContList) throws DSAException {
		return connector.getObservationList(obsContList);
	}

	/**
	 * The date string is passed on as given, without parsing or checks here.
	 */
	@Override
	public List<ObservationContainerDTO> getObservationContainerListByDatetime(
			String date) throws DSAException {
		return connector.getObservationContainerListByDatetime(date);
	}
}
