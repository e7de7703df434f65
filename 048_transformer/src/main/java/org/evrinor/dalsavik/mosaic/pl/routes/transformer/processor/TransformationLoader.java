/*
 * Camel processor that runs one configured GenericTransformer over a message body. The transformer
 * class is loaded by name from '<prefix>classname' and built reflectively, once per route name,
 * because getInstance caches loaders in a static map keyed by that name. process encodes the body
 * string as UTF-8 bytes, passes them to whole_transform with the file-name header as identifier,
 * and replaces the body with the returned ObservationContainerListDTO.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.transformer.processor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.transformer.GenericTransformer;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.routes.transformer.TransformerRouteBuilder;

public class TransformationLoader implements Processor {

	private GenericTransformer transformer = null;
	/**
	 * Keyed by name alone: a later call with the same name returns the cached loader and ignores
	 * the config it is given.
	 */
	private static HashMap<String, TransformationLoader> instances = new HashMap<String, TransformationLoader>();

	public static TransformationLoader getInstance(Configuration config, String name) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException {
		if (!instances.containsKey(name)) {
			TransformationLoader instance = new TransformationLoader(config, name);
			instances.put(name, instance);
		}
		return instances.get(name);
	}

	public TransformationLoader(Configuration config, String name) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException {
		final String prefix = TransformerRouteBuilder.PREFIX + name + ".";
		String classname = config.getString(prefix + "classname");
		String[] parameter = TransformerRouteBuilder.configOrder(config, prefix + "parameter");
		// The per-name makeReport key overrides the global 'transformer.makeReport', which
		// defaults to "false"; Boolean.valueOf turns anything other than "true" (any case) into
		// false.
		String report = config.getString(TransformerRouteBuilder.PREFIX + "makeReport", "false");
		report = config.getString(prefix + "makeReport", report);
		@SuppressWarnings("unchecked")
		Class<GenericTransformer> transformerClass = (Class<GenericTransformer>) Class.forName(classname);
		// With no parameters the class needs an accessible no-argument constructor; otherwise it
		// must declare a constructor taking String[]. Wrapping the array in Object[] stops the
		// varargs newInstance from spreading its elements as separate arguments.
		if (parameter.length == 0)
			transformer = (GenericTransformer) transformerClass.newInstance();
		else {

			Constructor<GenericTransformer> constructor = transformerClass.getDeclaredConstructor(String[].class);
			transformer = (GenericTransformer) constructor.newInstance(new Object[] {
			        parameter
			});
		}
		transformer.setMakeReport(Boolean.valueOf(report));
	}

	@Override
	public void process(Exchange exchange) throws Exception {
		String identifier = exchange.getIn().getHeader(Exchange.FILE_NAME, String.class);
		InputStream inputStream = new ByteArrayInputStream(((String) exchange.getIn().getBody(String.class)).getBytes("UTF-8"));
		ObservationContainerListDTO obsContList = transformer.whole_transform(inputStream, identifier);
		exchange.getIn().setBody(obsContList);
	}

}
