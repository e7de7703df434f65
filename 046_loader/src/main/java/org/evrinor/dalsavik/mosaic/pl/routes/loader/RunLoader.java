/*
 * Command-line entry point that reads a Configuration from the arguments and fails with "expected
 * config" if none results. It registers the exception routes for the "loader." prefix and then the
 * load routes before running. The args array is rebuilt from argList after getConfig, so run gets
 * the list as getConfig left it.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.loader;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.ExceptionRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.RunAbstract;

public class RunLoader extends RunAbstract {
    public static void main(String... args) throws Exception {
	RunLoader main = new RunLoader();
	ArrayList<String> argList = new ArrayList<String>(Arrays.asList(args));
	Configuration config = getConfig(argList);
	args = argList.toArray(new String[argList.size()]);
	if (config == null) {
	    throw new Exception("expected config");
	} else {
	    main.addRouteBuilder(new ExceptionRouteBuilder(config, LoadRouteBuilder.PREFIX));
	    main.addRouteBuilder(new LoadRouteBuilder(config));
	    main.run(args);
	}
    }
}
