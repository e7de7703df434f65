/*
 * Camel processor that stores each exchange's ObservationContainerListDTO body through a
 * DSAInterface client. The client class is loaded by name from "classname". Instances are cached
 * per loader name in a static map.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.loader.processor;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.routes.loader.LoadRouteBuilder;

public class DWHLoadService implements Processor {
    private static HashMap<String, DWHLoadService> instances = new HashMap<String, DWHLoadService>();
    private DSAInterface dwhClient = null;

    /**
     * The subset strips "loader.<name>" so the constructor reads plain "classname" and "parameter"
     * keys; the config passed on the first call for a name fixes that instance, and later configs
     * are ignored.
     */
    public static DWHLoadService getInstance(Configuration config, String name) throws Exception {
	if (!instances.containsKey(name)) {
	    DWHLoadService instance = new DWHLoadService(config.subset(LoadRouteBuilder.PREFIX + name));
	    instances.put(name, instance);
	}
	return instances.get(name);
    }

    @SuppressWarnings("unchecked")
    public DWHLoadService(Configuration config) throws Exception {
	String dwhClass = config.getString("classname");
	String[] dwhParam = LoadRouteBuilder.configOrder(config, "parameter");

	Class<DSAInterface> dwhClientClass = (Class<DSAInterface>) Class.forName(dwhClass);
	// With no "parameter" values the public no-argument constructor is used; otherwise the class
	// must declare a constructor taking a single String[].
	if (dwhParam.length == 0) {
	    dwhClient = dwhClientClass.newInstance();
	} else {
	    Class<?>[] dwhParameters = new Class<?>[1];
	    dwhParameters[0] = String[].class;
	    Constructor<DSAInterface> dwhConstructor = dwhClientClass.getDeclaredConstructor(dwhParameters);
	    // The array is wrapped in Object[] so it reaches the constructor as its one String[]
	    // argument instead of being spread as separate varargs.
	    dwhClient = dwhConstructor.newInstance(new Object[] { dwhParam });
	}
    }

    @Override
    public void process(Exchange exchange) throws DSAException {
	// getBody with a type asks Camel to convert the body, so a body that cannot be converted
	// arrives here as null.
	ObservationContainerListDTO obsContList = (ObservationContainerListDTO) exchange.getIn()
		.getBody(ObservationContainerListDTO.class);
	dwhClient.persistObservationContainerList(obsContList);
    }

}
