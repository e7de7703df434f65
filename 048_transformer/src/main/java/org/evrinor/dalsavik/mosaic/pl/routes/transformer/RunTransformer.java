/*
 * Starts the transformer process: a configuration is read from the command-line arguments, an
 * exception route builder and the transformer route builder are registered under the shared
 * "transformer." prefix, and the run gets whatever arguments the configuration step left over.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.transformer;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.ExceptionRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.RunAbstract;

public class RunTransformer extends RunAbstract {

	public static void main(String... args) throws Exception {
		RunTransformer main = new RunTransformer();
		ArrayList<String> argList = new ArrayList<String>(Arrays.asList(args));
		Configuration config = getConfig(argList);
		// main writes remaining (unconsumed) args into argList: set as args for following cuncumers
		args = argList.toArray(new String[argList.size()]);
		// A null config means no configuration was obtained, so nothing is registered or run and
		// main ends with an exception.
		if (config != null) {
			main.addRouteBuilder(new ExceptionRouteBuilder(config, TransformerRouteBuilder.PREFIX));
			main.addRouteBuilder(new TransformerRouteBuilder(config));
			main.run(args);
		} else
			throw new Exception("expected config");
	}

}
