/*
 * Builds one Camel route for each name listed in 'transformer.enabled'. Each route reads from that
 * name's assembly endpoint with a configured thread count and may pass through freeSpaceCheck.
 * Inside a try block it then logs, applies RawToHeader, runs the configured transformer, applies
 * DtoToXml and hands the result to the configured destinations. The threads, to and free-space
 * keys fall back to 'transformer.default.' keys when the per-name key is absent.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.transformer;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.model.ProcessorDefinition;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.AbstractRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.DtoToXml;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.RawToHeader;
import org.evrinor.dalsavik.mosaic.pl.routes.transformer.processor.TransformationLoader;

public class TransformerRouteBuilder extends AbstractRouteBuilder {

	public static final String PREFIX = "transformer.";

	public TransformerRouteBuilder(Configuration config) throws ConfigurationException {
		super(config);
		setPrefix(PREFIX);
	}

	@Override
	public void configure() throws Exception {
		// An absent or blank enabled key only logs a warning and returns, so super.configure() is
		// never called and no route is built.
		if (config.containsKey(PREFIX + "enabled")) {
			if (config.getString(PREFIX + "enabled").trim().length() == 0) {
				logger.warn("incomplete configuration: 'transformer.enabled' is empty");
				return;
			}
		} else {
			logger.warn("incomplete configuration: 'transformer.enabled' not found");
			return;
		}

		super.configure();
		final String defaultPrefix = PREFIX + "default.";

		// Commons Configuration splits list values, so "enabled = a,b" yields two routes whose
		// keys start with "transformer.a." and "transformer.b.".
		for (final String name : config.getStringArray(PREFIX + "enabled")) {
			final String prefix = PREFIX + name + ".";
			final String assembly = getFirstFromConfig(prefix + "assembly", null, null);
			// Threads becomes "0" when neither key is set; a non-numeric value makes
			// Integer.parseInt below throw.
			final String threads = getFirstFromConfig(prefix + "threads", defaultPrefix + "threads", "0");

			String[] toArray = configOrder(config, prefix + "to");
			final String fsLimit = getFirstFromConfig(prefix + "freespaceLimit", defaultPrefix + "freespaceLimit", null);
			final String fsSleep = getFirstFromConfig(prefix + "freespaceSleep", defaultPrefix + "freespaceSleep", null);

			// The default destinations are used only when the per-name list is empty; the two
			// lists are never merged.
			if (toArray.length == 0)
				toArray = configOrder(config, defaultPrefix + "to");
			// A missing classname, assembly or destination list throws out of configure() instead
			// of skipping this name, so no later name gets a route.
			if (!config.containsKey(prefix + "classname"))
				throw new Exception("incomplete configuration: '" + prefix + "classname" + "' not found");
			if (assembly == null)
				throw new Exception("incomplete configuration: '" + prefix + "assembly" + "' not found");
			if (toArray.length == 0)
				throw new Exception("incomplete configuration: '" + prefix + "to" + "' and '" + defaultPrefix + "to" + "' not found. need at least one of two!");

			fromToAssemblyRoute(PREFIX, name);

			ProcessorDefinition<?> route = fromThreads(assembly, Integer.parseInt(threads)).routeId(PREFIX + name).setHeader("camelRouteName", simple(name));

			// Both limit and sleep must be present, from the per-name or the default keys; with
			// only one of them the check is silently left out.
			if (fsLimit != null && fsSleep != null)
				route = freeSpaceCheck(route, toArray, PREFIX, name, Long.parseLong(fsLimit), Integer.parseInt(fsSleep));

			// transformationState is set to "<prefix>execute" before the transformer and to
			// "<prefix>success" after it, so when the transformer throws for name "a" the exchange
			// still carries "transformer.a.execute".
			route = doTry(route)

			        .process(new Processor() {
				        @Override
				        public void process(Exchange exchange) throws Exception {
					        loggerRoute(PREFIX, name, "assembly", assembly, exchange.getIn().getHeader(Exchange.FILE_NAME, String.class));
				        }
			        })

			        .process(RawToHeader.getInstance())

			        .process(new Processor() {
				        @Override
				        public void process(Exchange exchange) throws Exception {
					        loggerRoute(PREFIX, name, "execute", "", exchange.getIn().getHeader(Exchange.FILE_NAME, String.class));
				        }
			        })

			        .setHeader("transformationState", constant(prefix + "execute"))
			        .process(TransformationLoader.getInstance(config, name))
			        .setHeader("transformationState", constant(prefix + "success"))

			        .process(new Processor() {
				        @Override
				        public void process(Exchange exchange) throws Exception {
					        loggerRoute(PREFIX, name, "success", "", exchange.getIn().getHeader(Exchange.FILE_NAME, String.class));
				        }
			        })

			        .process(DtoToXml.getInstance());

			toEachPoint(route, toArray, PREFIX, name);

			route = doCatch(route);

		}

	}

}
