/*
 * Builds one Camel route for each name listed under "loader.enabled", reading settings under
 * "loader.<name>." and falling back to "loader.default." for threads and destinations. Each route
 * consumes from the name's assembly endpoint and logs progress around each stage. It turns the XML
 * body into a DTO and hands it to the cached DWHLoadService for that name. The RawToHeader and
 * RawFromHeader processors bracket these steps, and the exchange then goes on to every configured
 * destination inside a try/catch.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.loader;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.model.ProcessorDefinition;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.AbstractRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.RawFromHeader;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.RawToHeader;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.XmlToDto;
import org.evrinor.dalsavik.mosaic.pl.routes.loader.processor.DWHLoadService;

public class LoadRouteBuilder extends AbstractRouteBuilder {
    public static final String PREFIX = "loader.";

    public LoadRouteBuilder(Configuration config) throws ConfigurationException {
	super(config);
	setPrefix(PREFIX);
    }

    @Override
    public void configure() throws Exception {
	// Without the enabled list no route is built at all: a warning is logged and configure returns
	// before super.configure runs.
	if (!config.containsKey(PREFIX + "enabled")) {
	    logger.warn("incomplete configuration: '" + PREFIX + "enabled" + "' not found");
	    return;
	}

	super.configure();
	String defaultPrefix = PREFIX + "default.";
	for (final String name : config.getStringArray(PREFIX + "enabled")) {
	    String prefix = PREFIX + name + ".";

	    // Assembly has no default, so null means the key is missing and fails the check below;
	    // threads falls back to the default key and then to "0".
	    final String assembly = getFirstFromConfig(prefix + "assembly", null, null);
	    String threads = getFirstFromConfig(prefix + "threads", defaultPrefix + "threads", "0");
	    // The per-name destination list is used only when non-empty, otherwise the default list.
	    String[] toArray = configOrder(config, prefix + "to");
	    if (toArray.length == 0) {
		toArray = configOrder(config, defaultPrefix + "to");
	    }

	    // Checking classname here makes configure fail with the key name instead of failing later
	    // inside DWHLoadService.
	    if (!config.containsKey(prefix + "classname"))
		throw new Exception("incomplete configuration: '" + prefix + "classname" + "' not found");
	    if (assembly == null)
		throw new Exception("incomplete configuration: '" + prefix + "assembly" + "' not found");

	    fromToAssemblyRoute(PREFIX, name);

	    // A non-numeric threads value makes Integer.parseInt throw NumberFormatException and stops
	    // configure.
	    ProcessorDefinition<?> route = fromThreads(assembly, Integer.parseInt(threads)).routeId(PREFIX + name)
		    .setHeader("camelRouteName", simple(name));
	    route = doTry(route).process(new Processor() {
		public void process(Exchange exchange) throws Exception {
		    loggerRoute(PREFIX, name, "assembly", assembly, exchange.getIn().getHeader("CamelFileName", String.class));
		}
	    }).process(RawToHeader.getInstance())
	    .process(XmlToDto.getInstance()).process(new Processor() {
		public void process(Exchange exchange) throws Exception {
		    loggerRoute(PREFIX, name, "execute", "", exchange.getIn().getHeader("CamelFileName", String.class));
		}
	    }).process(DWHLoadService.getInstance(config, name)).process(new Processor() {
		public void process(Exchange exchange) throws Exception {
		    loggerRoute(PREFIX, name, "success", "", exchange.getIn().getHeader("CamelFileName", String.class));
		}
	    }).process(RawFromHeader.getInstance());
	    // Destinations are attached before doCatch, so a failing send falls under the same catch
	    // as the load.
	    toEachPoint(route, toArray, PREFIX, name);
	    route = doCatch(route);
	}
    }
}
