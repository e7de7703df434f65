/*
 * Builds one dispatcher route per name in dispatcher.enabled. For each name it first validates the
 * assembly, error and mapping targets, throwing before any route is built if one is missing. It
 * then opens a consumer on the assembly with an optional free space check over all targets. Inside
 * a try block, each message is logged and its raw content is copied to a header, and a choice
 * sends it down the first mapping whose predicate matches. That mapping may split the message into
 * CSV or XML parts before sending them to its targets; messages no mapping takes go to the error
 * targets, and a catch block closes the route.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.dispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.model.ChoiceDefinition;
import org.apache.camel.model.ProcessorDefinition;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.AbstractRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.RawToHeader;
import org.evrinor.dalsavik.mosaic.pl.routes.dispatcher.processor.CsvSplitter;
import org.evrinor.dalsavik.mosaic.pl.routes.dispatcher.processor.SplitCounter;
import org.evrinor.dalsavik.mosaic.pl.routes.dispatcher.processor.XmlSplitter;

/**
 * Routes each message of "dispatcher.[name].assembly" to the targets of the first of its mappings
 * ("dispatcher.[name].mapping") whose expressions match ("dispatcher.[name].[mapping].expression");
 * a mapping may split the message first ("split" = csv or xml:[tag]). Unmatched messages go to
 * "dispatcher.[name].error".
 */
public class DispatcherRouteBuilder extends AbstractRouteBuilder {

	/**
	 * Key parts that combine into keys such as dispatcher.d.csv.split.count.
	 */
	public static final String PREFIX = "dispatcher.";
	public static final String CONFIG_MAPPING = "mapping";
	public static final String CONFIG_SPLIT = "split";
	public static final String CONFIG_SPLIT_CSV = "csv";
	public static final String CONFIG_SPLIT_XML = "xml:";
	public static final String CONFIG_TOKENIZE = "tokenize";
	public static final String CONFIG_COUNT = "count";

	/**
	 * The prefix is set for the base class's per-prefix handling.
	 */
	public DispatcherRouteBuilder(Configuration config) throws ConfigurationException {
		super(config);
		setPrefix(PREFIX);
	}

	@Override
	public void configure() throws Exception {
		// Without 'dispatcher.enabled' nothing is built, not even the base routes.
		if (!config.containsKey(PREFIX + CONFIG_ENABLED) || config.getString(PREFIX + CONFIG_ENABLED).trim().length() == 0) {
			// The method returns without error, so a missing dispatcher section only leaves a
			// warning.
			logger.warn("incomplete configuration: '" + PREFIX + CONFIG_ENABLED + "' not found or empty");
			return;
		}

		// The base routes are built before the named routes, which rely on them for error
		// handling.
		super.configure();
		// Keys under dispatcher.default. stand in for any threads, free space or error key a name
		// leaves out.
		final String defaultPrefix = PREFIX + CONFIG_DEFAULT + CONFIG_DOT;

		// Each name gets its own route and its own keys under dispatcher.<name>.
		for (final String name : config.getStringArray(PREFIX + CONFIG_ENABLED)) {
			final String prefix = PREFIX + name + CONFIG_DOT;
			// The assembly has no fall-back; null is rejected below.
			final String assembly = getFirstFromConfig(prefix + CONFIG_ASSEMBLY, null, null);
			// The default "0" is passed to fromThreads; a value that is not an integer fails in
			// Integer.parseInt.
			final String threads = getFirstFromConfig(prefix + CONFIG_THREADS, defaultPrefix + CONFIG_THREADS, "0");
			// The limit and the sleep both have to be set for the free space check to be built.
			final String fsLimit = getFirstFromConfig(prefix + CONFIG_FREESPACE_LIMIT, defaultPrefix + CONFIG_FREESPACE_LIMIT, null);
			final String fsSleep = getFirstFromConfig(prefix + CONFIG_FREESPACE_SLEEP, defaultPrefix + CONFIG_FREESPACE_SLEEP, null);
			// configOrder returns an empty array for a missing key, so an empty result falls back
			// to the default error list.
			String[] errorArray = configOrder(config, prefix + CONFIG_ERROR);
			if (errorArray.length == 0)
				errorArray = configOrder(config, defaultPrefix + CONFIG_ERROR);
			// With no mappings the choice has only its otherwise branch, so every message goes to
			// the error targets.
			final String[] mappings = configOrder(config, prefix + CONFIG_MAPPING);

			if (assembly == null)
				throw new Exception("incomplete configuration: '" + prefix + CONFIG_ASSEMBLY + "' not found");
			if (errorArray.length == 0)
				throw new Exception("incomplete configuration: '" + prefix + CONFIG_ERROR + "' and '" + defaultPrefix + CONFIG_ERROR
						+ "' not found. need at least one of two!");

			// all targets, for the free space check
			List<String> allTargets = new ArrayList<String>(Arrays.asList(errorArray));
			// Every mapping's targets are checked here, before any route exists, so a bad mapping
			// stops the whole build.
			for (String mapping : mappings) {
				String[] toArray = configOrder(config, prefix + mapping + CONFIG_DOT + CONFIG_TO);
				if (toArray.length == 0)
					throw new Exception("incomplete configuration: '" + prefix + mapping + CONFIG_DOT + CONFIG_TO + "' not found");
				// The free space check covers every place a message could be written.
				allTargets.addAll(Arrays.asList(toArray));
			}

			fromToAssemblyRoute(PREFIX, name);

			// The route id is "dispatcher." plus the name, e.g. dispatcher.d, and the header
			// carries the bare name.
			ProcessorDefinition<?> route = fromThreads(assembly, Integer.parseInt(threads)).routeId(PREFIX + name).setHeader(HEADER_ROUTE_NAME, simple(name));

			// Both the limit and the sleep are needed; if either one is missing, no check is
			// built.
			if (fsLimit != null && fsSleep != null)
				route = freeSpaceCheck(route, allTargets.toArray(new String[0]), PREFIX, name, Long.parseLong(fsLimit), Integer.parseInt(fsSleep));

			// XmlSplitter rebuilds each part from the header 'original'
			route = doTry(route).process(new Processor() {
				@Override
				public void process(Exchange exchange) throws Exception {
					// Logs the assembly together with the name of the file being read.
					loggerRoute(PREFIX, name, LOGGER_ASSEMBLY, assembly, exchange.getIn().getHeader(Exchange.FILE_NAME, String.class));
				}
			}).process(RawToHeader.getInstance());

			// the first mapping whose expressions match takes the message
			ChoiceDefinition choice = route.choice();
			for (final String mapping : mappings) {
				final String mappingPrefix = prefix + mapping + CONFIG_DOT;
				// Read again here; the loop above has already made sure it is not empty.
				String[] toArray = configOrder(config, mappingPrefix + CONFIG_TO);
				// Without a split key the whole message goes to the targets unchanged.
				String split = config.getString(mappingPrefix + CONFIG_SPLIT);

				// createPredicate throws when the mapping has no expression, so every mapping
				// needs one.
				ProcessorDefinition<?> when = choice.when(createPredicate(mappingPrefix)).process(new Processor() {
					@Override
					public void process(Exchange exchange) throws Exception {
						loggerRoute(PREFIX, name, LOGGER_EXECUTE, mapping, exchange.getIn().getHeader(Exchange.FILE_NAME, String.class));
					}
				});
				if (split == null) {
					toEachPoint(when, toArray, PREFIX, name);
				} else {
					ProcessorDefinition<?> part;
					// The tokenize key defaults to a newline and is passed to CsvSplitter too, so
					// the splitter uses the same separator.
					if (split.equals(CONFIG_SPLIT_CSV)) {
						String tokenize = config.getString(mappingPrefix + CONFIG_TOKENIZE, "\n");
						HashMap<String, String> options = new HashMap<String, String>();
						options.put(CONFIG_TOKENIZE, tokenize);
						// part 0 is the header line alone: CsvSplitter empties it, the filter drops it
						part = when.split().tokenize(tokenize).streaming().process(new CsvSplitter(options)).filter(body().isNotNull());
					} else if (split.startsWith(CONFIG_SPLIT_XML)) {
						// For "xml:item" the tag is "item".
						String tag = split.substring(CONFIG_SPLIT_XML.length());
						// Each part is built from one item element; in the dispatcher test the
						// parts of b.xml are the whole list with a single item each.
						part = when.split().tokenizeXML(tag).streaming().process(new XmlSplitter(tag));
					} else {
						// A split value that is neither csv nor xml:<tag> stops the build.
						throw new Exception("unknown split: '" + mappingPrefix + CONFIG_SPLIT + "=" + split + "'");
					}
					// The count flag defaults to false; with it set, the dispatcher test gets part
					// names such as a.1.csv and b.0.xml.
					part = part.process(new SplitCounter(config.getBoolean(mappingPrefix + CONFIG_SPLIT + CONFIG_DOT + CONFIG_COUNT, false)));
					// Every part goes to each target in turn.
					toEachPoint(part, toArray, PREFIX, name);
				}
			}
			// A message that no mapping matches goes to each error target.
			toEachPoint(choice.otherwise(), errorArray, PREFIX, name);

			route = doCatch(route);
		}
	}
}
