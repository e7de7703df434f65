/*
 * Builds one Camel route for each converter name listed under converter.enabled, using per-name
 * keys with fallbacks under converter.default. Each route reads from the configured assembly
 * endpoint on the given number of threads. It optionally checks free space against the targets
 * first. Inside a try block it logs, applies RawToHeader and runs CliRunner, with a
 * transformationState header marking progress. It then sends to every target and closes with the
 * shared catch.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.converter;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.model.ProcessorDefinition;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.AbstractRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.RawToHeader;
import org.evrinor.dalsavik.mosaic.pl.routes.converter.processor.CliRunner;

public class ConverterRouteBuilder extends AbstractRouteBuilder {
	/**
	 * Serves both as the configuration key prefix and as the route id prefix; RunConverter and
	 * CliRunner reuse it.
	 */
	public final static String PREFIX = "converter.";

	public ConverterRouteBuilder(Configuration config)
			throws ConfigurationException {
		super(config);
		setPrefix(PREFIX);
	}

	@Override
	public void configure() throws Exception {
		// When the enabled list is missing or blank, configure returns before super.configure, so
		// this builder adds no routes at all.
		if (!config.containsKey(PREFIX + "enabled")) {
			logger.warn("incomplete configuration: '" + PREFIX + "enabled"
					+ "' not found");
			return;
		} else if (config.getString(PREFIX + "enabled").trim().length() == 0) {
			logger.warn("incomplete configuration: '" + PREFIX + "enabled"
					+ "' is empty");
			return;
		} else {
			super.configure();
		}

		// Keys under converter.default. are fallbacks for threads, to, freespaceLimit and
		// freespaceSleep; assembly has no fallback.
		String defaultPrefix = PREFIX + "default.";

		for (final String name : config.getStringArray(PREFIX + "enabled")) {
			String prefix = PREFIX + name + ".";
			final String assembly = getFirstFromConfig(prefix + "assembly",
					null, null);
			// A thread count of "0" is used when neither key is set; Integer.parseInt below throws
			// on a non-numeric value.
			final String threads = getFirstFromConfig(prefix + "threads",
					defaultPrefix + "threads", "0");

			// A non-empty per-name list replaces the default list entirely rather than being
			// merged with it.
			final String[] toArray = configOrder(config, prefix + "to").length > 0 ? configOrder(
					config, prefix + "to") : configOrder(config,
					defaultPrefix + "to");

			final String fsLimit = getFirstFromConfig(prefix
					+ "freespaceLimit", defaultPrefix + "freespaceLimit",
					null);
			final String fsSleep = getFirstFromConfig(prefix
					+ "freespaceSleep", defaultPrefix + "freespaceSleep",
					null);

			if (assembly == null) {
				throw new Exception("incomplete configuration: '" + prefix
						+ "assembly" + "' not found");
			} else if (toArray.length == 0
					&& !assembly.contains("noop=true")
					&& !assembly.contains("move=")) {
				throw new Exception("incomplete configuration: '" + prefix
						+ "to" + "' and '" + defaultPrefix + "to"
						+ "' not found. need at least one of two!");
			}

			ProcessorDefinition<?> route;
			fromToAssemblyRoute(PREFIX, name);

			// For a name "pdf", the route id becomes "converter.pdf" and the camelRouteName header
			// becomes "pdf".
			route = fromThreads(assembly, Integer.parseInt(threads))
					.routeId(PREFIX + name)
					.setHeader("camelRouteName", simple(name));

			// The free-space check is added only when both the limit and the sleep are set; either
			// one alone is ignored.
			if (fsLimit != null && fsSleep != null) {
				route = freeSpaceCheck(route, toArray, PREFIX, name,
						Long.parseLong(fsLimit), Integer.parseInt(fsSleep));
			}

			route = doTry(route)
					// log assembly
					.process(new Processor() {
						@Override
						public void process(Exchange exchange) throws Exception {
							loggerRoute(
									PREFIX,
									name,
									"assembly",
									assembly,
									exchange.getIn().getHeader(
											Exchange.FILE_NAME,
											String.class));
						}
					})

					.process(RawToHeader.getInstance())

					// log before execution
					.process(new Processor() {
						@Override
						public void process(Exchange exchange) throws Exception {
							loggerRoute(
									PREFIX,
									name,
									"execute",
									"",
									exchange.getIn().getHeader(
											Exchange.FILE_NAME,
											String.class));
						}
					})

					.setHeader("transformationState",
							constant(prefix + "execute"))
					.process(CliRunner.getInstance(config, name))
					.setHeader("transformationState",
							constant(prefix + "success"))

					// log after successful execution
					.process(new Processor() {
						@Override
						public void process(Exchange exchange) throws Exception {
							loggerRoute(
									PREFIX,
									name,
									"success",
									"",
									exchange.getIn().getHeader(
											Exchange.FILE_NAME,
											String.class));
						}
					});

			// Targets are added to the same try block, so a failing send is also handled by
			// doCatch.
			toEachPoint(route, toArray, PREFIX, name);

			route = doCatch(route);
		}
	}
}
