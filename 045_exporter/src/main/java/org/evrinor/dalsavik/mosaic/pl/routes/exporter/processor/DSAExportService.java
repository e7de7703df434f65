/*
 * A Camel processor that calls one method on a DSA client by reflection. The client class is
 * loaded from the classname under exporter.<name>. The message body is converted to the method's
 * parameter type, and the body is replaced with the method's result. Instances are cached for each
 * route name and method name.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.exporter.processor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.dsa.DSAInterface;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.routes.exporter.ExportRouteBuilder;

public class DSAExportService implements Processor {

	/**
	 * The key is "name;metName", so each route and method pair gets its own instance and its own
	 * client object.
	 */
	private static HashMap<String, DSAExportService> instances = new HashMap<>();
	private DSAInterface dsaClient = null;
	private Method dsaMethod = null;

	public static DSAExportService getInstance(final Configuration config, final String name, final String metName) throws Exception {
		if (!instances.containsKey(name + ";" + metName)) {
			final DSAExportService instance = new DSAExportService(config.subset(ExportRouteBuilder.PREFIX + name));
			instances.put(name + ";" + metName, instance);
		}
		// _useMethod runs on every call, looking up the Method again even for a cached instance.
		return instances.get(name + ";" + metName)._useMethod(metName);
	}

	private DSAExportService _useMethod(final String metName) throws Exception {
		// Only findByDatetime and getContent map to a client method, and getMethod throws
		// NoSuchMethodException if the client class lacks that public method. Any other name
		// leaves dsaMethod unchanged.
		switch (metName) {
		case "findByDatetime":
			dsaMethod = dsaClient.getClass().getMethod("getObservationContainerListByDatetime", String.class);
			break;
		case "getContent":
			dsaMethod = dsaClient.getClass().getMethod("getObservationContainerList", ObservationContainerDTO.class);
			break;
		default:
			break;
		}
		return this;
	}

	public DSAExportService(final Configuration config) throws Exception {
		final String dsaClass = config.getString("classname");
		final String[] dsaParam = ExportRouteBuilder.configOrder(config, "parameter");
		@SuppressWarnings("unchecked")
		final Class<DSAInterface> dsaClientClass = (Class<DSAInterface>) Class.forName(dsaClass);
		// With no "parameter" values the no-argument constructor is used; otherwise the client
		// needs a constructor taking a String[].
		if (dsaParam.length == 0) {
			dsaClient = dsaClientClass.newInstance();
		} else {
			@SuppressWarnings("rawtypes")
			final Class[] dsaParameters = { String[].class };
			final Constructor<DSAInterface> dsaConstructor = dsaClientClass.getDeclaredConstructor(dsaParameters);
			// The array is wrapped in Object[] so it is passed as one argument instead of being
			// spread into several.
			dsaClient = dsaConstructor.newInstance(new Object[] { dsaParam });
		}
	}

	public void process(final Exchange exchange) throws Exception {
		// Only the first parameter type is used, and getBody asks Camel's type conversion to turn
		// the body into that type.
		final Class<?> paramType = dsaMethod.getParameterTypes()[0];
		final Object obsContList = exchange.getIn().getBody(paramType);
		final Object result = dsaMethod.invoke(dsaClient, obsContList);
		exchange.getIn().setBody(result);
	}
}
