/*
 * Builds the shared error routes that the parent's onException clause forwards to through
 * direct:exception. The entry route works out an error directory from the configured default error
 * target, the route-name header and the caught exception's simple class name, and stores it in the
 * errorPath header. It then multicasts the exchange to three routes that write the original
 * message, the stack trace and, when a transformation state header is present, the partly
 * transformed result. Each of these sets a body and file name, then calls direct:storeErrorFile,
 * which logs and sends to the endpoint held in errorPath.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.commons;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;

public class ExceptionRouteBuilder extends AbstractRouteBuilder {
	public ExceptionRouteBuilder(Configuration config, String prefix) throws ConfigurationException {
		super(config);

		if (prefix != null && !prefix.isEmpty()) {
			// Adds the dot so that route ids built from prefix read like "a.exception" for "a"; a
			// null or empty prefix keeps the inherited "default.".
			setPrefix(prefix.endsWith(".") ? prefix : prefix + ".");
		}
	}

	@Override
	public void configure() throws Exception {
		// Registers the onException clause that sends every handled Exception to direct:exception.
		super.configure();

		// Read once while routes are built; every error path starts with this value.
		final String defaultErrorDir = config.getString(EXCEPTION_PREFIX + CONFIG_DEFAULT + CONFIG_DOT + CONFIG_TO);

		from("direct:exception").routeId(prefix + "exception").process(new Processor() {
			@Override
			public void process(Exchange exchange) throws Exception {
				String routeName = null;
				if (exchange.getIn().getHeaders().containsKey(HEADER_ROUTE_NAME)) {
					routeName = exchange.getIn().getHeader(HEADER_ROUTE_NAME, String.class);
				}
				// A missing header gives the "/exception" folder, while an empty header adds
				// nothing. For example, with "file:/err", header "load" and an IOException, the
				// path becomes "file:/err/load/IOException".
				if (routeName == null) {
					routeName = "/exception";
				} else if (routeName.length() > 0) {
					routeName = "/" + routeName;
				}

				String errorPath = defaultErrorDir + routeName + "/"
						+ exchange.getProperty(Exchange.EXCEPTION_CAUGHT, java.lang.Throwable.class).getClass().getSimpleName();
				exchange.getIn().setHeader(HEADER_ERROR_PATH, errorPath);
				// Lets an earlier route choose the file name that the error files are written
				// under.
				if (exchange.getIn().getHeaders().containsKey("FileNameForException")) {
					exchange.getIn().setHeader("CamelFileName", exchange.getIn().getHeader("FileNameForException", String.class));
				}
			}
		}).multicast().to("direct:createPartiallyTransformedMessage", "direct:createExceptionMessage", "direct:createOriginalMessage").end();

		from("direct:storeErrorFile").routeId(prefix + "storeErrorFile").process(new Processor() {
			@Override
			public void process(Exchange exchange) throws Exception {
				loggerRoute(prefix, "", LOGGER_EXCEPTION, defaultErrorDir, exchange.getIn().getHeader("CamelFileName", String.class));
			}
		}).recipientList(header(HEADER_ERROR_PATH)).end();

		// Failures while storing are caught and logged under their own logger prefix, so one
		// failing branch does not stop the other two.
		from("direct:createOriginalMessage").routeId(prefix + "createOriginalMessage").doTry().process(new Processor() {
			public void process(Exchange exchange) throws Exception {
				String original = exchange.getIn().getHeader(HEADER_ORIGINAL, String.class);
				exchange.getIn().setBody(original);
			}
		}).to("direct:storeErrorFile").doCatch(Exception.class).process(new Processor() {
			@Override
			public void process(Exchange exchange) throws Exception {
				loggerRoute("onStoreOriginal.", "", LOGGER_EXCEPTION, exchange.getProperty(Exchange.EXCEPTION_CAUGHT, java.lang.Throwable.class).getMessage(),
						exchange.getIn().getHeader("CamelFileName", String.class));
			}
		}).to("mock:dummy").end().end();

		from("direct:createExceptionMessage").routeId(prefix + "createExceptionMessage").doTry().process(new Processor() {
			public void process(Exchange exchange) throws Exception {
				String filename = exchange.getIn().getHeader("CamelFileName", String.class);
				// The suffix keeps the stack trace file apart from the original message stored
				// under the same name.
				exchange.getIn().setHeader("CamelFileName", filename + FILE_EXTENSION_ERROR);

				Throwable exception = exchange.getProperty(Exchange.EXCEPTION_CAUGHT, java.lang.Throwable.class);
				StringWriter writer = new StringWriter();
				exception.printStackTrace(new PrintWriter(writer));

				exchange.getIn().setBody(writer.toString());
			}
		}).to("direct:storeErrorFile").doCatch(Exception.class).process(new Processor() {
			@Override
			public void process(Exchange exchange) throws Exception {
				loggerRoute("onStoreException.", "", LOGGER_EXCEPTION, exchange.getProperty(Exchange.EXCEPTION_CAUGHT, java.lang.Throwable.class).getMessage(),
						exchange.getIn().getHeader("CamelFileName", String.class));
			}
		}).to("mock:dummy").end().end();

		// The filter skips this branch when no transformation state header was set.
		from("direct:createPartiallyTransformedMessage").routeId(prefix + "createPartiallyTransformedMessage").filter(header(HEADER_TRANS_STATE).isNotNull())
				.process(new Processor() {
					public void process(Exchange exchange) throws Exception {
						String filename = exchange.getIn().getHeader("CamelFileName", String.class);
						exchange.getIn().setHeader("CamelFileName", filename + FILE_EXTENSION_TRANSFORMED);

						ObservationContainerListDTO transformed = exchange.getIn().getBody(ObservationContainerListDTO.class);
						// Tries toSerialize first and then toStyledString; if both fail, the body
						// becomes both stack traces joined by the line separator, so a file is
						// still written.
						try {
							exchange.getIn().setBody(transformed.toSerialize());
						} catch (Exception e) {
							try {
								exchange.getIn().setBody(transformed.toStyledString());
							} catch (Exception e2) {
								StringWriter writer = new StringWriter();
								e.printStackTrace(new PrintWriter(writer));
								StringWriter writer2 = new StringWriter();
								e2.printStackTrace(new PrintWriter(writer2));

								exchange.getIn().setBody(writer.toString() + System.getProperty("line.separator") + writer2.toString());
							}
						}
					}
				}).doTry().to("direct:storeErrorFile").doCatch(Exception.class).process(new Processor() {
					@Override
					public void process(Exchange exchange) throws Exception {
						loggerRoute("onStorePartiallyTransformed.", "", LOGGER_EXCEPTION,
								exchange.getProperty(Exchange.EXCEPTION_CAUGHT, java.lang.Throwable.class).getMessage(),
								exchange.getIn().getHeader("CamelFileName", String.class));
					}
				}).to("mock:dummy").end().end().end();
	}
}
