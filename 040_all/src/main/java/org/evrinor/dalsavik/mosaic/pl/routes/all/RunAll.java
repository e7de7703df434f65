/*
 * Starts one process that reads a configuration from the command-line arguments, registers eight
 * route builders that all share that configuration, and then runs them. The exception builder is
 * given the "all." prefix and is added first. If no configuration is found, startup fails with an
 * exception instead.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.all;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.ExceptionRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.RunAbstract;
import org.evrinor.dalsavik.mosaic.pl.routes.converter.ConverterRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.dispatcher.DispatcherRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.enhancer.EnhancerRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.exporter.ExportRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.loader.LoadRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.remover.RemoveRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.transformer.TransformerRouteBuilder;

public class RunAll extends RunAbstract
{
    public RunAll()
	{
		super();
	}
	
    public static void main(String... args) throws Exception {
		RunAll main = new RunAll();
		// The arguments are copied into a mutable list so that getConfig can change it.
		ArrayList<String> argList = new ArrayList<String>(Arrays.asList(args));
        // read properties
        Configuration config = getConfig(argList);
        // The arguments are rebuilt from the list, so any entries getConfig removed are not passed
        // on to run.
        args = argList.toArray(new String[argList.size()]);
        if (config != null) {
            main.addRouteBuilder(new ExceptionRouteBuilder(config, "all."));
            main.addRouteBuilder(new DispatcherRouteBuilder(config));
            main.addRouteBuilder(new ConverterRouteBuilder(config));
            main.addRouteBuilder(new TransformerRouteBuilder(config));
            main.addRouteBuilder(new EnhancerRouteBuilder(config));
            main.addRouteBuilder(new LoadRouteBuilder(config));
            main.addRouteBuilder(new ExportRouteBuilder(config));
            main.addRouteBuilder(new RemoveRouteBuilder(config));
            main.run(args);
        } else {
            // A null configuration stops startup here, before any route is registered or run.
            throw new Exception("expected config");
        }
    }
}
