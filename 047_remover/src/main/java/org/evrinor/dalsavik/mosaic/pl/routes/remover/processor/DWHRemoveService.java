/*
 * Camel processor that removes the DTO in the message body through a DSAInterface client, loaded
 * by reflection from the route's classname and parameter keys and cached for each route name.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.remover.processor;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.routes.remover.RemoveRouteBuilder;

public class DWHRemoveService implements Processor {

	/**
	 * One instance per route name, shared across the JVM; the first config passed for a name wins,
	 * and later calls reuse it.
	 */
	private static HashMap<String, DWHRemoveService> instances = new HashMap<>();

	private DSAInterface dwhClient = null;

	public static DWHRemoveService getInstance(Configuration config, String name) throws Exception {
		if (!instances.containsKey(name)) {
			// subset strips the "remover.<name>." prefix, so the constructor reads plain keys such
			// as "classname".
			DWHRemoveService instance = new DWHRemoveService(config.subset(RemoveRouteBuilder.PREFIX + name));
			instances.put(name, instance);
		}
		return instances.get(name);
	}

	public DWHRemoveService(Configuration config) throws Exception {
		String dwhClass = config.getString("classname");
		String[] dwhParam = RemoveRouteBuilder.configOrder(config, "parameter");
		Class<DSAInterface> dwhClientClass = (Class<DSAInterface>) Class.forName(dwhClass);
		if (dwhParam.length == 0) {
			dwhClient = dwhClientClass.newInstance();
		} else {
			// With parameters, the constructor that takes one String[] is used; wrapping the array
			// in Object[] passes it as a single argument. For example, parameter a,b gives new
			// X(new String[]{"a","b"}).
			@SuppressWarnings("rawtypes")
			Class[] dwhParameters = new Class[] { String[].class };
			Constructor<DSAInterface> dwhConstructor = dwhClientClass.getDeclaredConstructor(dwhParameters);
			dwhClient = dwhConstructor.newInstance(new Object[] { dwhParam });
		}
	}

	@Override
	public void process(Exchange exchange) throws DSAException {
		ObservationContainerListDTO obsContList = exchange.getIn().getBody(ObservationContainerListDTO.class);
		// A DSAException propagates out of process to the route.
		dwhClient.removeObservationContainerList(obsContList);
	}

}
