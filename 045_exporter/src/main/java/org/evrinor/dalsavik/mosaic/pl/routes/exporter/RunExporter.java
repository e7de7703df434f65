/*
 * Reads the configuration from the command-line arguments and registers the exception routes and
 * the export routes under the "exporter." prefix. It then runs them, or throws if no configuration
 * was found.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.exporter;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.ExceptionRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.RunAbstract;

public class RunExporter extends RunAbstract {

	public static void main(String... args) throws Exception {
		final RunExporter main = new RunExporter();
		final ArrayList<String> argList = new ArrayList<>(Arrays.asList(args));
		final Configuration config = RunAbstract.getConfig(argList);
		// args is rebuilt from argList, so run() gets whatever getConfig left in the list.
		args = argList.toArray(new String[argList.size()]);
		if (config != null) {
			main.addRouteBuilder(new ExceptionRouteBuilder(config, "exporter."));
			main.addRouteBuilder(new ExportRouteBuilder(config));
			main.run(args);
		} else {
			throw new Exception("expected config");
		}
	}
}
