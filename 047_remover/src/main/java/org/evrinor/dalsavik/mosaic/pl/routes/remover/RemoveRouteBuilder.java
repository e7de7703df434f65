/*
 * Builds one Camel route per name listed under remover.enabled. Each route reads from its assembly
 * endpoint, turns the XML into a DTO, removes that DTO from the DWH and sends the result to its
 * targets, all inside a doTry block that doCatch closes.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.remover;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.model.ProcessorDefinition;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.AbstractRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.RawFromHeader;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.RawToHeader;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.XmlToDto;
import org.evrinor.dalsavik.mosaic.pl.routes.remover.processor.DWHRemoveService;

/**
 * Route for reading DTO from file and removing it from DWH
 */

public class RemoveRouteBuilder extends AbstractRouteBuilder {

	public static final String PREFIX = "remover.";
	
	public RemoveRouteBuilder(Configuration config) throws ConfigurationException {
		super(config);
		setPrefix(PREFIX);
	}
	
	public void configure() throws Exception {
		// If the enabled key is missing, no routes are built and super.configure is skipped; the
		// only effect is a warning in the log.
		if (!config.containsKey(PREFIX + "enabled")) {
			logger.warn("incomplete configuration: '" + PREFIX + "enabled" + "' not found");
			return;
		}
		super.configure();		
		String defaultPrefix = PREFIX + "default.";
		for (String name : config.getStringArray(PREFIX + "enabled")) {
			String prefix = PREFIX + name + ".";
			String assembly = getFirstFromConfig(prefix + "assembly", null, null);
			String threads = getFirstFromConfig(prefix + "threads", defaultPrefix + "threads", "0");
			String[] toArray = configOrder(config, prefix + "to");
			// When a route has no target list of its own, remover.default.to is used instead.
			if (toArray.length == 0) {
				toArray = configOrder(config, defaultPrefix + "to");
			}
			// Both keys are checked before the route is built, so configure fails with a message
			// that names the missing key.
			if (!config.containsKey(prefix + "classname")) {
				throw new Exception("incomplete configuration: '" + prefix + "classname" + "' not found");
			}
			if (assembly == null) {
				throw new Exception("incomplete configuration: '" + prefix + "assembly" + "' not found");
			}
			fromToAssemblyRoute(PREFIX, name);
			// The threads value must parse as an int; otherwise Integer.parseInt throws
			// NumberFormatException and configure stops.
			ProcessorDefinition<?> route = fromThreads(assembly, Integer.parseInt(threads)).routeId(PREFIX + name).setHeader("camelRouteName", simple(name));
			// The steps run in this order: log assembly, RawToHeader, XmlToDto, log execute,
			// remove, log success, RawFromHeader. The success log is reached only if the remove
			// call returns without throwing.
			route = doTry(route).process(new Processor() {
				@Override
				public void process(Exchange exchange) throws Exception {
					loggerRoute(PREFIX, name, "assembly", assembly, exchange.getIn().getHeader("CamelFileName", String.class));
				}
			}).process(RawToHeader.getInstance()).process(XmlToDto.getInstance()).process(new Processor() {
				@Override
				public void process(Exchange exchange) throws Exception {
					loggerRoute(PREFIX, name, "execute", "", exchange.getIn().getHeader("CamelFileName", String.class));
				}
			}).process(DWHRemoveService.getInstance(config, name)).process(new Processor() {
				@Override
				public void process(Exchange exchange) throws Exception {
					loggerRoute(PREFIX, name, "success", "", exchange.getIn().getHeader("CamelFileName", String.class));
				}
			}).process(RawFromHeader.getInstance());
			toEachPoint(route, toArray, PREFIX, name); 
			// doCatch is applied last, after the targets have been added to the try block opened
			// above.
			route = doCatch(route);
		}
	}

}
