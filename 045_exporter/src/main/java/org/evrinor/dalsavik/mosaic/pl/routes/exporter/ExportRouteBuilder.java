/*
 * Builds one Apache Camel export route for each name listed under exporter.enabled. Each route
 * reads from the configured assembly URI and takes methodName and methodParam out of that URI. It
 * then calls a DSA client method through DSAExportService to get a list, and splits the list so
 * each element is handled as a separate message. For each element it fetches content, converts it
 * to XML with DtoToXml and sends it to every configured destination. A missing classname, assembly
 * or methodName throws and stops configuration.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.exporter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.model.ProcessorDefinition;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.AbstractRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.DtoToXml;
import org.evrinor.dalsavik.mosaic.pl.routes.exporter.processor.DSAExportService;

public class ExportRouteBuilder extends AbstractRouteBuilder {

	/**
	 * {@value #PREFIX}
	 */
	public static final String PREFIX = "exporter.";

	/**
	 * Constructor sets the {@link AbstractRouteBuilder#prefix}
	 * 
	 * @param config
	 *            required config object
	 * 
	 * @throws ConfigurationException
	 */
	public ExportRouteBuilder(final Configuration config) throws ConfigurationException {
		super(config);
		setPrefix(PREFIX);
	}

	@Override
	public void configure() throws Exception {
		// Without the enabled key no route is built and super.configure() is not run; only a
		// warning is logged.
		if (!config.containsKey(PREFIX + "enabled")) {
			logger.warn("incomplete configuration: '" + PREFIX + "enabled' not found");
			return;
		}
		super.configure();

		final String defaultPrefix = "exporter.default.";
		// Example: for "timer:t?period=5&methodName=findByDatetime&methodParam=abc", group 2 gives
		// findByDatetime and "&methodName=findByDatetime" is removed. Then "abc" is taken and
		// "&methodParam=abc" is removed, leaving "timer:t?period=5".
		final Pattern methodNamePattern = Pattern.compile("(\\?|&)methodName=([^&]+)");
		final Pattern methodParamPattern = Pattern.compile("(\\?|&)methodParam=([^&]+)");

		for (final String name : config.getStringArray(PREFIX + "enabled")) {
			final String prefix = PREFIX + name + ".";
			String preAssembly = getFirstFromConfig(prefix + "assembly", null, null);
			String[] toArray = configOrder(config, prefix + "to");
			// Both the route's own key and the exporter.default. key are passed, so a shared value
			// can cover every route.
			final String fsLimit = getFirstFromConfig(prefix + "freespaceLimit", defaultPrefix + "freespaceLimit", null);
			final String fsSleep = getFirstFromConfig(prefix + "freespaceSleep", defaultPrefix + "freespaceSleep", null);
			String methodName = null;
			String methodParam = null;

			// methodName and methodParam are taken out of the assembly URI
			if (preAssembly != null) {
				final Matcher methodNameMatcher = methodNamePattern.matcher(preAssembly);
				if (methodNameMatcher.find()) {
					methodName = methodNameMatcher.group(2);
					preAssembly = preAssembly.replace(methodNameMatcher.group(0), "");
				}

				final Matcher methodParamMatcher = methodParamPattern.matcher(preAssembly);
				if (methodParamMatcher.find()) {
					methodParam = methodParamMatcher.group(2);
					preAssembly = preAssembly.replace(methodParamMatcher.group(0), "");
				}
			}
			// A final copy is needed because the anonymous Processor below captures it.
			final String assembly = preAssembly;

			// An empty per-route destination list falls back to the exporter.default.to list.
			if (toArray.length == 0) {
				toArray = configOrder(config, defaultPrefix + "to");
			}

			// The checks run in this order, and the first failure throws out of configure(), so
			// names listed later in enabled get no route.
			if (!config.containsKey(prefix + "classname")) {
				throw new Exception("incomplete configuration: '" + prefix + "classname" + "' not found");
			} else if (assembly == null) {
				throw new Exception("incomplete configuration: '" + prefix + "assembly" + "' not found");
			} else if (methodName == null) {
				throw new Exception("incomplete configuration: 'methodName' not in '" + prefix + "assembly" + "' found");
			} else {

				// The route id is "exporter.<name>", and header camelRouteName carries the bare
				// name.
				ProcessorDefinition<?> route = from(assembly).routeId(PREFIX + name).setHeader("camelRouteName", simple(name));
				// The free-space check is added only when both values are set, and parseLong or
				// parseInt throws on non-numeric text.
				if (fsLimit != null && fsSleep != null) {
					route = freeSpaceCheck(route, toArray, PREFIX, name, Long.parseLong(fsLimit), Integer.parseInt(fsSleep));
				}
				// The body becomes the methodParam text, which DSAExportService converts to the
				// parameter type of the resolved method. The result list is split and streamed,
				// and each element is named after its case and observation ids. The element is
				// then replaced by getContent, renamed after the raw data identifier of its first
				// container, and converted to XML.
				route = doTry(route).setBody(simple(methodParam)).process(new Processor() {
					public void process(Exchange exchange) throws Exception {
						loggerRoute(PREFIX, name, "assembly", assembly, exchange.getIn().getHeader(Exchange.FILE_NAME, String.class));
					}
				}).process(DSAExportService.getInstance(config, name, methodName)).split(body()).streaming()
						.setHeader(Exchange.FILE_NAME,
								simple("OBSERVATION_${in.body.getObservation().getCaseId()}_${in.body.getObservation().getObservationId()}")).process(new Processor() {
							public void process(Exchange exchange) throws Exception {
								loggerRoute(PREFIX, name, "execute", "", exchange.getIn().getHeader(Exchange.FILE_NAME, String.class));
							}
						}).setHeader("transformationState", constant(prefix + "execute")).process(DSAExportService.getInstance(config, name, "getContent"))
						.setHeader(Exchange.FILE_NAME, simple("${in.body.getObservationContainers().get(0).getRawData().getIdentifier()}")).process(new Processor() {
							public void process(Exchange exchange) throws Exception {
								loggerRoute(PREFIX, name, "success", "", exchange.getIn().getHeader(Exchange.FILE_NAME, String.class));
							}
						}).setHeader("transformationState", constant(prefix + "success")).process(DtoToXml.getInstance());
				// The XML is sent to each destination in toArray, and doCatch then closes the try
				// block opened by doTry.
				toEachPoint(route, toArray, PREFIX, name);
				route = doCatch(route);
			}
		}
	}
}
