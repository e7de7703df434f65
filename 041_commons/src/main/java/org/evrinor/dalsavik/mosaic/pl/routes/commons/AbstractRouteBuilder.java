package org.evrinor.dalsavik.mosaic.pl.routes.commons;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.camel.Exchange;
import org.apache.camel.Predicate;
import org.apache.camel.Processor;
import org.apache.camel.builder.PredicateBuilder;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.builder.xml.XPathBuilder;
import org.apache.camel.model.OnExceptionDefinition;
import org.apache.camel.model.ProcessorDefinition;
import org.apache.camel.model.RouteDefinition;
import org.apache.camel.model.TryDefinition;
import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.IsXml;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.Regex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for routes driven by a Commons Configuration. Keys are built as prefix + name + "." + key,
 * and any unhandled failure is sent to "direct:exception".
 */
public abstract class AbstractRouteBuilder extends RouteBuilder {
	public static final String HEADER_ORIGINAL = "original";
	public static final String HEADER_TRANS_STATE = "transformationState";
	public static final String HEADER_ERROR_PATH = "errorPath";
	public static final String HEADER_ROUTE_NAME = "camelRouteName";
	public static final String FILE_EXTENSION_TRANSFORMED = ".transformed";
	public static final String FILE_EXTENSION_ERROR = ".exception";
	public static final String FILE_EXTENSION_HEADER = ".header";
	public static final String EXPRESSION = "expression";
	public static final String EXPRESSION_DELIMITTER = ":";
	public static final String EXPRESSION_ISXML = "isxml";
	public static final String EXPRESSION_XPATH = "xpath";
	public static final String EXPRESSION_REGEX = "regex";
	public static final String EXPRESSION_CONTAINS = "contains";
	public static final String EXPRESSION_SIMPLE = "simple";
	public static final String CONFIG_DOT = ".";
	public static final String CONFIG_DEFAULT = "default";
	public static final String CONFIG_ENABLED = "enabled";
	public static final String CONFIG_FROM = "from";
	public static final String CONFIG_ASSEMBLY = "assembly";
	public static final String CONFIG_TO = "to";
	public static final String CONFIG_THREADS = "threads";
	public static final String CONFIG_ERROR = "error";
	public static final String CONFIG_LOGGER = "logger";
	public static final String CONFIG_REPORT = "makeReport";
	public static final String CONFIG_CLASSNAME = "classname";
	public static final String CONFIG_PARAMETER = "parameter";
	public static final String CONFIG_MAIL = "mail";
	public static final String CONFIG_FREESPACE_LIMIT = "freespaceLimit";
	public static final String CONFIG_FREESPACE_SLEEP = "freespaceSleep";
	public static final String LOGGER_FROM = "from";
	public static final String LOGGER_ASSEMBLY = "assembly";
	public static final String LOGGER_EXECUTE = "execute";;
	public static final String LOGGER_SUCCESS = "success";
	public static final String LOGGER_TO = "to";
	public static final String LOGGER_EXCEPTION = "exception";
	public static final String LOGGER_SLEEP = "sleep";
	public static final String LOGGER_MAIL = "mail";

	public static final String EXCEPTION_PREFIX = "exception" + CONFIG_DOT;
	public static final String EXCEPTION_SLEEP_TO_ROLLBACK = "sleepToRollback";

	protected String prefix = CONFIG_DEFAULT + CONFIG_DOT;

	protected Configuration config = null;

	protected final Logger logger = LoggerFactory.getLogger(AbstractRouteBuilder.class.getSimpleName());

	public AbstractRouteBuilder(Configuration config) throws ConfigurationException {
		this.config = config;
	}

	@Override
	public void configure() throws Exception {
		// The exception is marked handled, so the consumer does not see it; the exchange goes on
		// to the error route. The route id uses the current prefix, so setPrefix must run before
		// configure.
		onException(Exception.class).routeId(prefix + "onException").handled(true).to("direct:exception");
	};

	/** setter for {@link #prefix} that should equal the key of {@link #config} and should end with {@link #CONFIG_DOT} */
	protected void setPrefix(String callerPrefix) {
		prefix = callerPrefix;
	}

	/** if {@link #config threads} set, then use {@link RouteDefinition#threads(int)} to configure the route */
	protected ProcessorDefinition<?> fromThreads(String endpoint, Integer threads) {
		// A count of 0 or less builds the route without a thread pool.
		return threads > 0 ? from(endpoint).threads(threads) : from(endpoint);
	}

	/** if {@link #config threads} set, then use {@link RouteDefinition#threads(int)} to configure the route. Configuration keys will be searched in following
	 * order: {@link #config config.[map].threads} -&gt; {@link #config config.[prefix].threads} */
	protected ProcessorDefinition<?> fromThreads(String endpoint, String mapThreads) {
		// Looks up "[map]threads", then "[prefix]threads", then uses 0. mapThreads must already
		// end with the dot.
		return fromThreads(endpoint, config.getInt(mapThreads + CONFIG_THREADS, config.getInt(prefix + CONFIG_THREADS, 0)));
	}

	/** Checks the free space of all outgoing directories defined with file: and sleeps for {@code sleep} seconds for each one with less than {@code limit}
	 * MB left.
	 *
	 * @param route
	 * @param toArray
	 * @param prefix
	 * @param name
	 * @param limit
	 * @param sleep
	 * @return */
	protected ProcessorDefinition<?> freeSpaceCheck(ProcessorDefinition<?> route, final String[] toArray, final String prefix, final String name,
			final Long limit, final Integer sleep) {
		return route.process(new Processor() {
			@Override
			public void process(Exchange exchange) throws Exception {
				for (String to : toArray) {
					// Only file endpoints have a local directory to measure; other endpoints are
					// skipped.
					if (to.startsWith("file:")) {
						try {
							// Bytes are divided twice by 1024 to get MB, so 5 GiB gives 5120.
							// File(URI) rejects a URI with a query, so
							// "file:/out?fileExist=Append" lands in the catch below.
							Long freespace = new File(new URI(to)).getUsableSpace() / 1024 / 1024;
							if (freespace < limit) {
								loggerRoute(prefix, name, LOGGER_SLEEP, "" + sleep + "sec <" + limit + "MB", exchange.getIn().getHeader("CamelFileName", String.class));
								// This blocks the processing thread once per low directory, so two
								// low directories double the delay. Free space is not checked
								// again afterwards.
								Thread.sleep(sleep * 1000);
							}
						} catch (Exception e) {
							// A failure is only logged, and the message continues without a check.
							loggerRoute(prefix, name, LOGGER_EXCEPTION, "", "cannot get freespace: " + to);
						}
					}
				}
			}
		});
	}

	/** enclose {@link ProcessorDefinition route} with doTry() Block if 'exception.enabled' is not empty. Otherwise return the route without changes.
	 *
	 * @param route
	 * @return */
	protected ProcessorDefinition<?> doTry(ProcessorDefinition<?> route) {
		// Opens a try block only for a non-empty "exception.enabled". The returned route is meant
		// to be passed to doCatch.
		return config.getString(EXCEPTION_PREFIX + CONFIG_ENABLED, "").length() > 0 ? route.doTry() : route;
	}

	/** encloses previously enclosed {@code route} with {@code doCatch()} blocks to catch classes defined in {@code exception.[name].classname} for each name
	 * in {@code exception.enabled}. For each classname, you need to define either {@code exception.[name].to} or {@code exception.[name].sleepToRollback}.
	 *
	 * @param route
	 * @return
	 * @throws Exception */
	protected ProcessorDefinition<?> doCatch(ProcessorDefinition<?> route) throws Exception {
		// Collects the configured class names so one exception class cannot get two catch blocks.
		Set<String> classNames = new HashSet<>();
		for (final String name : config.getStringArray(EXCEPTION_PREFIX + CONFIG_ENABLED)) {
			if (name.length() != 0) {
				final String prefix = EXCEPTION_PREFIX + name + CONFIG_DOT;
				if (!config.containsKey(prefix + CONFIG_CLASSNAME)) {
					throw new Exception("incomplete configuration: '" + prefix + CONFIG_CLASSNAME + "' not found");
				} else if (config.containsKey(prefix + CONFIG_TO) == config.containsKey(prefix + EXCEPTION_SLEEP_TO_ROLLBACK)) {
					throw new Exception("incorrect configuration: need only one of '" + prefix + CONFIG_TO + "' and '" + prefix + EXCEPTION_SLEEP_TO_ROLLBACK
							+ "'");
				} else {
					String className = config.getString(prefix + CONFIG_CLASSNAME);
					if (classNames.contains(className)) {
						throw new Exception("incorrect configuration: an exception-class can be configured only once '" + className + "'");
					} else {
						classNames.add(className);
					}
					Object o;
					// Class.forName fails while the routes are built if the class is not on the
					// classpath.
					o = ((TryDefinition) route).doCatch(Class.forName(className).asSubclass(Throwable.class));

                    if (config.containsKey(prefix + EXPRESSION)) {
                        // onWhen limits this catch to exchanges that match the configured
                        // expression. Other exchanges fall through to later catches.
                        o = ((TryDefinition) o).onWhen(createPredicate(prefix));
                    }

                    if (config.containsKey(prefix + CONFIG_TO)) {
                        // The exchange is logged, sent to the configured endpoint and stopped, so
                        // nothing after the try block runs for it.
                        route = ((ProcessorDefinition) o).process(new Processor() {
                            @Override
                            public void process(Exchange exchange) throws Exception {
                                loggerRoute(EXCEPTION_PREFIX, name, LOGGER_TO, config.getString(prefix + CONFIG_TO), exchange.getIn().getHeader("CamelFileName", String.class));
                            }
                        }).to(config.getString(prefix + CONFIG_TO)).stop();
                    } else {
                        // A value of 0 or less skips the delay, and the rollback happens at once.
                        if (config.getInt(prefix + EXCEPTION_SLEEP_TO_ROLLBACK) > 0) {
                            o = ((ProcessorDefinition) o).process(new Processor() {
                                @Override
                                public void process(Exchange exchange) throws Exception {
                                    loggerRoute(EXCEPTION_PREFIX, name, LOGGER_SLEEP, config.getString(prefix + EXCEPTION_SLEEP_TO_ROLLBACK) + "sec", exchange.getIn()
                                            .getHeader("CamelFileName", String.class));
                                }
                            }).process(new Processor() {
                                @Override
                                public void process(Exchange exchange) throws Exception {
                                    Thread.sleep(config.getInt(prefix + EXCEPTION_SLEEP_TO_ROLLBACK) * 1000);
                                }
                            });
                        }
                        // rollback fails the exchange instead of completing it. Any configured
                        // sleep runs before it.
                        route = ((ProcessorDefinition) o).rollback();
                    }
				}
			}
		}
		if (classNames.size() > 0) {
			// Catch clauses are checked in order, so this catch-all must come last. It sends
			// everything not matched above to the error route, and end() closes the try block.
			route = ((TryDefinition) ((TryDefinition) ((TryDefinition) route).doCatch(Exception.class).to("direct:exception")).stop()).end();
		}
		return route;
	}

	/** Configures {@code from} and {@code assembly} entries in the given {@code prefix.name}-section. Using {@link RouteBuilder#from()} one route per
	 * {@code from} entry will be created with a {@link Processor} that logs the {@code from} entry. Each route is sent to the {@code assembly} endpoint,
	 * followed by a {@link Processor} that logs the {@code assembly} entry.
	 *
	 * @param prefix
	 * @param name
	 * @throws Exception */
	protected void fromToAssemblyRoute(final String prefix, final String name) throws Exception {
		// Normalizes the parts so "a" and "a." both give "a.". An empty name adds nothing, so the
		// key becomes "prefix.from".
		final String prefixWithDot = prefix + (prefix.endsWith(CONFIG_DOT) ? "" : CONFIG_DOT);
		final String nameWithDot = name + (name.equals("") || name.endsWith(CONFIG_DOT) ? "" : CONFIG_DOT);
		// Routes are created only when there is at least one from entry and an assembly endpoint.
		// Otherwise nothing is built.
		if (configOrder(config, prefixWithDot + nameWithDot + CONFIG_FROM).length > 0
				&& config.containsKey(prefixWithDot + nameWithDot + CONFIG_ASSEMBLY)) {
			int index = 0;
			for (final String from : configOrder(config, prefixWithDot + nameWithDot + CONFIG_FROM)) {
				if (from.length() > 0) {
					// Ids count only non-empty entries from 1, for example "in.x.from.1" and
					// "in.x.from.2".
					from(from).routeId(prefixWithDot + nameWithDot + CONFIG_FROM + CONFIG_DOT + (++index)).process(new Processor() {
						@Override
						public void process(Exchange exchange) throws Exception {
							loggerRoute(prefixWithDot, name, LOGGER_FROM, from, exchange.getIn().getHeader("CamelFileName", String.class));
						}
					}).to(config.getString(prefixWithDot + nameWithDot + CONFIG_ASSEMBLY)).process(new Processor() {
						@Override
						public void process(Exchange exchange) throws Exception {
							loggerRoute(prefixWithDot, name, LOGGER_ASSEMBLY, config.getString(prefixWithDot + nameWithDot + CONFIG_ASSEMBLY), exchange.getIn()
									.getHeader("CamelFileName", String.class));
						}
					}).end();
				}
			}
		}
	}

	/** use configuration keys ending with a number to execute sequential configuration. correct: somekey.1, somekey.2, somekey.3 etc. incorrect: somekey0,
	 * somekey1 etc. If there are no sub keys, the values of {@code configKey} itself are returned.
	 *
	 * @param conf
	 * @param configKey
	 * @return */
	public static String[] configOrder(Configuration conf, String configKey) {
		// The subset of "x" shows the keys "x.1" and "x.2" as "1" and "2".
		Configuration c = conf.subset(configKey);
		String[] keys = (String[]) (String[]) IteratorUtils.toArray(c.getKeys(), String.class);
		String[] params = null;
		if (keys.length > 0) {
			Arrays.sort(keys, new Comparator<String>() {
				// Leading digits are compared as numbers, so "2" sorts before "10". Keys that do
				// not match fall back to string order.
				private Pattern p = Pattern.compile("^([0-9]+)[^0-9]*$");

				@Override
				public int compare(String o1, String o2) {
					Matcher m1 = p.matcher(o1);
					Matcher m2 = p.matcher(o2);
					if (m1.matches() && m2.matches()) {
						return Integer.valueOf(m1.group(1)).compareTo(Integer.valueOf(m2.group(1)));
					} else {
						return String.valueOf(o1).compareTo(String.valueOf(o2));
					}
				}
			});
			List<String> paramList = new ArrayList<String>();
			for (String key : keys) {
				// Each sub-key may hold a list, and values are appended in key order. For example,
				// x.1=a,b and x.2=c give [a, b, c].
				for (String value : c.getStringArray(key)) {
					paramList.add(value);
				}
			}
			params = paramList.toArray(new String[0]);
		} else {
			// Without sub-keys, the key's own values are returned.
			params = conf.getStringArray(configKey);
		}
		return params;
	}

	/** find the first of two config-keys. If both don't exist, returns the {@code defaultValue}.
	 *
	 * @param firstPrefix
	 * @param secondPrefix
	 *            can be null. If {@code firstPrefix} exists, {@code secondPrefix} will be ignored!
	 * @param defaultValue
	 * @return */
	protected String getFirstFromConfig(String firstPrefix, String secondPrefix, String defaultValue) {
		// The first key wins whenever it exists, even if its value is empty.
		if (config.containsKey(firstPrefix)) {
			return config.getString(firstPrefix);
		} else if (secondPrefix != null && config.containsKey(secondPrefix)) {
			return config.getString(secondPrefix);
		} else {
			return defaultValue;
		}
	}

	/** writes {@code filename} to a logger named {@code [prefix].[name].[function]([additional])} if {@code [prefix].[name].logger}, or otherwise
	 * {@code [prefix].default.logger}, contains the {@code function}-entry. Exceptions are logged as warnings, everything else as info.
	 *
	 * @param prefix
	 * @param name
	 * @param function
	 * @param additional
	 * @param filename */
	protected void loggerRoute(String prefix, String name, String function, String additional, String filename) {
		String loggerKey = "";
		final String prefixWithDot = prefix + (prefix.endsWith(CONFIG_DOT) ? "" : CONFIG_DOT);
		final String nameWithDot = name + (name.equals("") || name.endsWith(CONFIG_DOT) ? "" : CONFIG_DOT);
		// A name-specific logger list comes before "[prefix]default.logger". If neither exists,
		// nothing is logged.
		if (config.containsKey(prefixWithDot + nameWithDot + CONFIG_LOGGER)) {
			loggerKey = prefixWithDot + nameWithDot + CONFIG_LOGGER;
		} else if (config.containsKey(prefixWithDot + CONFIG_DEFAULT + CONFIG_DOT + CONFIG_LOGGER)) {
			loggerKey = prefixWithDot + CONFIG_DEFAULT + CONFIG_DOT + CONFIG_LOGGER;
		}

		if (loggerKey.length() > 0 && config.getList(loggerKey).contains(function)) {
			// The logger name encodes route, step and detail, for example "in.x.from(file:in)", so
			// the logging setup can filter each step.
			final Logger logger = LoggerFactory.getLogger(prefixWithDot + nameWithDot + function + ("".equals(additional) ? "" : "(" + additional + ")"));
			if (function.equals(LOGGER_EXCEPTION)) {
				logger.warn(filename);
			} else {
				logger.info(filename);
			}
		}
	}

	/** Create a predicate for {@code prefix + EXPRESSION} with all functions in it. All entries are combined with logical AND. If an xpath entry is given
	 * without an isxml entry, an isxml check is added.
	 *
	 * @param prefix
	 * @return {@link Predicate} with all {@code prefix.expression} entries with logical AND
	 * @throws Exception
	 *             if no such entry exists or a function is unknown */
	protected Predicate createPredicate(String prefix) throws Exception {
		Predicate expression = null;
		Predicate newPredicate = null;
		Boolean existsXpath = false;
		Boolean existsIsXml = false;

		String[] filterList = configOrder(config, prefix + EXPRESSION);

		if (filterList.length == 0) {
			throw new Exception("incomplete configuration: '" + prefix + EXPRESSION + "' not found");
		} else {
			// Entries are walked from last to first, and each new predicate is put in front. This
			// keeps the configured order, so [isxml, xpath:/a] gives and(isxml, xpath).
			for (int i = filterList.length - 1; i >= 0; i--) {
				// Only the text before the first ":" names the function. The rest, which may
				// itself contain ":", is the argument, and "isxml" alone gives an empty argument.
				String methodName = filterList[i].split(EXPRESSION_DELIMITTER)[0];
				String expression_ = "";
				if (filterList[i].length() > methodName.length() + EXPRESSION_DELIMITTER.length()) {
					expression_ = filterList[i].substring(methodName.length() + EXPRESSION_DELIMITTER.length());
				}
				if (methodName.equals(EXPRESSION_XPATH)) {
					existsXpath = true;
					newPredicate = XPathBuilder.xpath(expression_);
				} else if (methodName.equals(EXPRESSION_REGEX)) {
					newPredicate = Regex.getInstance(expression_);
				} else if (methodName.equals(EXPRESSION_CONTAINS)) {
					newPredicate = this.bodyAs(String.class).contains(expression_);
				} else if (methodName.equals(EXPRESSION_SIMPLE)) {
					newPredicate = this.simple(expression_);
				} else if (methodName.equals(EXPRESSION_ISXML)) {
					existsIsXml = true;
					newPredicate = IsXml.getInstance();
				} else {
					throw new Exception("unknown mapping-expression: " + methodName);
				}
				expression = expression == null ? newPredicate : PredicateBuilder.and(newPredicate, expression);
			}
			// IsXml goes in front so the xpath is only evaluated on XML bodies.
			if (existsXpath && !existsIsXml) {
				expression = PredicateBuilder.and(IsXml.getInstance(), expression);
			}
		}
		return expression;
	}

	/** if more than one endpoint is given, use {@link RouteDefinition#multicast() multicast()}; logs and sends to each endpoint of {@code toArray}.
	 *
	 * @param route
	 * @param toArray
	 * @param prefix
	 * @param name */
	protected void toEachPoint(ProcessorDefinition<?> route, final String[] toArray, final String prefix, final String name) {
		ProcessorDefinition<?> o = route;
		// A single endpoint receives the message directly. With several endpoints, multicast sends
		// a copy to each one.
		if (toArray.length > 1) {
			o = o.multicast();
		}
		for (final String to : toArray) {
			o = o.process(new Processor() {
				@Override
				public void process(Exchange exchange) throws Exception {
					loggerRoute(prefix, name, LOGGER_TO, to, exchange.getIn().getHeader("CamelFileName", String.class));
				}
			}).to(to);
		}
	}
}
