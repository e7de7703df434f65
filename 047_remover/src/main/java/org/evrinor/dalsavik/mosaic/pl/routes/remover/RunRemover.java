/*
 * Entry point: loads the configuration from the arguments, registers the exception route builder
 * and the remove route builder for the remover prefix, then runs.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.remover;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.ExceptionRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.RunAbstract;

/**
 * start route
 * 
 * org.evrinor.dalsavik.mosaic.pl.routes.remover.RunRemover configfile
 * 
 */
public class RunRemover extends RunAbstract {

	public static void main(String... args) throws Exception {
		RunRemover main = new RunRemover();
		ArrayList<String> argList = new ArrayList<>(Arrays.asList(args));
		Configuration config = getConfig(argList);
		// args is rebuilt from the list after getConfig, so any change getConfig makes to the list
		// reaches run.
		args = argList.toArray(new String[argList.size()]);
		if (config != null) {
			main.addRouteBuilder(new ExceptionRouteBuilder(config, RemoveRouteBuilder.PREFIX));
			main.addRouteBuilder(new RemoveRouteBuilder(config));
			main.run(args);
		} else {
			// A null configuration stops startup before any route builder is added.
			throw new Exception("expected config");
		}
	}
	
}
