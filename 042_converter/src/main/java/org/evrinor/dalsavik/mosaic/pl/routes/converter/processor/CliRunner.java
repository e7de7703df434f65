/*
 * Camel processor that hands each exchange's body, as bytes, to Cli together with the ordered
 * parameter list for one converter name. Instances are cached per name.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.converter.processor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.convert.tool.Cli;
import org.evrinor.dalsavik.mosaic.pl.routes.converter.ConverterRouteBuilder;

public class CliRunner implements Processor {
	/**
	 * Holds one instance per converter name, shared by every route built in this JVM.
	 */
	private static HashMap<String, CliRunner> instances = new HashMap<String, CliRunner>();

	private Configuration config = null;
	private String name = null;

	/**
	 * Later calls with an already cached name return the first instance and ignore the config
	 * passed in.
	 */
	public static CliRunner getInstance(Configuration config, String name) throws Exception {
		if (!instances.containsKey(name))
			instances.put(name, new CliRunner(config, name));
		return instances.get(name);
	}

	public CliRunner(Configuration config, String name) {
		this.name = name;
		this.config = config;
	}

	@Override
	public void process(Exchange exchange) throws Exception {
		String prefix = ConverterRouteBuilder.PREFIX + name
				+ ".";
		// The parameters are read from the configuration on every exchange, in configOrder's
		// order.
		String[] params = ConverterRouteBuilder.configOrder(config, prefix
				+ "parameter");

		// The body is read as bytes, so a binary workbook reaches Cli unchanged. A null body makes
		// the ByteArrayInputStream throw a NullPointerException.
		InputStream inputStream = new ByteArrayInputStream(
				exchange.getIn().getBody(byte[].class));

		// The Cli object is not kept, and nothing is written back to the exchange. Any exception
		// from the constructor propagates to the route's catch.
		new Cli(config, inputStream, params);
	}

}
