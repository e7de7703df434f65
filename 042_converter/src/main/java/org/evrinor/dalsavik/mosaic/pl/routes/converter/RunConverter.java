/*
 * Command-line entry point that loads the configuration from the arguments, registers the
 * exception routes and converter routes under the converter prefix, and runs them.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.converter;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.ExceptionRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.RunAbstract;

public class RunConverter extends RunAbstract {

	public RunConverter() {
		super();
	}

	public static void main(String... args) throws Exception {
		RunConverter main = new RunConverter();

		ArrayList<String> argList = new ArrayList<String>(Arrays.asList(args));

		Configuration config = getConfig(argList);
		// The arguments are rebuilt from the list after getConfig, so any entries it removed are
		// not passed to run.
		args = argList.toArray(new String[argList.size()]);

		if (config != null) {
			// The exception route builder is registered before the converter routes, which share
			// the same prefix.
			main.addRouteBuilder(new ExceptionRouteBuilder(config, ConverterRouteBuilder.PREFIX));
			main.addRouteBuilder(new ConverterRouteBuilder(config));
			main.run(args);
		} else {
			throw new Exception("expected config");
		}
	}
}
