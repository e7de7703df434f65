/*
 * Builds one Camel route for each name listed under enhancer.enabled. Each route starts at that
 * name's assembly endpoint and may first check free space. Inside a try block from the base class
 * it logs, turns the raw message into DTOs, runs the DDRefEnhancer for that name, turns the result
 * back into XML and sends it to every configured target. For threads, to, freespaceLimit and
 * freespaceSleep, a per-name key falls back to the enhancer.default.* key, while classname and
 * assembly have no fallback.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.enhancer;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.model.ProcessorDefinition;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.AbstractRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.DtoToXml;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.RawToHeader;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.processor.XmlToDto;
import org.evrinor.dalsavik.mosaic.pl.routes.enhancer.processor.DDRefEnhancer;

public class EnhancerRouteBuilder extends AbstractRouteBuilder {

  /**
   * DDRefEnhancer builds its keys from this same prefix, and RunEnhancer passes it to the
   * exception route builder.
   */
  public static final String PREFIX = "enhancer.";

  public EnhancerRouteBuilder(Configuration config)
      throws ConfigurationException {
    super(config);
    setPrefix(PREFIX);
  }

  @Override
  public void configure() throws Exception {
    // Validation
    if (!config.containsKey(PREFIX + "enabled")) {
      logger.warn("incomplete configuration: '" + PREFIX + "enabled" + "' not found");
      // Returning before super.configure() means no routes at all are set up, and only a warning
      // is logged.
      return;
    }
    super.configure();

    // Route configuration
    final String defaultPrefix = PREFIX + "default.";
    // Commons Configuration splits a delimited value, so enhancer.enabled=a,b yields routes with
    // ids enhancer.a and enhancer.b.
    for (String name : this.config.getStringArray(PREFIX + "enabled")) {
      final String prefix = PREFIX + name + ".";

      // Get values
      final String assembly = getFirstFromConfig(prefix + "assembly", null, null);
      // Falls back to "0" when neither key exists; a non-numeric value makes Integer.parseInt
      // below throw NumberFormatException.
      final String threads = getFirstFromConfig(prefix + "threads", defaultPrefix + "threads", "0");
      // A per-name "to" list replaces the default list entirely; the two are never merged.
      final String tos[] = configOrder(config, prefix + "to").length > 0 ?
          configOrder(config, prefix + "to") : configOrder(config, defaultPrefix + "to");
      final String freespaceLimit = getFirstFromConfig(prefix + "freespaceLimit", defaultPrefix + "freespaceLimit", null);
      final String freespaceSleep = getFirstFromConfig(prefix + "freespaceSleep", defaultPrefix + "freespaceSleep", null);

      // Check the values
      if (!config.containsKey(prefix + "classname")) {
        // classname is only checked here; DDRefEnhancer reads it when the processor is created
        // further down.
        throw new Exception("incomplete configuration: '" + prefix + "classname" + "' not found");
      }
      if (assembly == null) {
        throw new Exception("incomplete configuration: '" + prefix + "assembly" + "' not found");
      }
      if (tos.length == 0) {
        throw new Exception("incomplete configuration: '" + prefix + "to" + "' and '" + defaultPrefix + "to" + "' not found. need at least one of two!");
      }

      // Build route
      fromToAssemblyRoute(PREFIX, name);
      ProcessorDefinition<?> route = fromThreads(assembly, Integer.parseInt(threads))
          .routeId(PREFIX + name)
          .setHeader("camelRouteName", simple(name));
      // The free-space check is added only when both the limit and the sleep value resolve; either
      // one alone is ignored.
      if (freespaceLimit != null && freespaceSleep != null) {
        route = freeSpaceCheck(route, tos, PREFIX, name, Long.parseLong(freespaceLimit), Integer.parseInt(freespaceSleep));
      }
      route = doTry(route)
          .process(new Processor() { // Log: received
            public void process(Exchange exchange) throws Exception {
              loggerRoute(PREFIX, name, "assembly", assembly, (String) exchange.getIn().getHeader("CamelFileName", String.class));
            }
          })
          .process(RawToHeader.getInstance())
          .process(XmlToDto.getInstance())
          .process(new Processor() { // Log: execute
            public void process(Exchange exchange) throws Exception {
              loggerRoute(PREFIX, name, "execute", "", (String) exchange.getIn().getHeader("CamelFileName", String.class));
            }
          })
          .setHeader("transformationState", constant(prefix + "execute"))
          .process(DDRefEnhancer.getInstance(config, name))
          .setHeader("transformationState", constant(prefix + "success"))
          .process(new Processor() { // Log: success
            public void process(Exchange exchange) throws Exception {
              loggerRoute(PREFIX, name, "success", "", (String) exchange.getIn().getHeader("CamelFileName", String.class));
            }
          })
          .process(DtoToXml.getInstance());
      // The targets are added after DtoToXml, so each destination receives the XML form.
      toEachPoint(route, tos, PREFIX, name);
      route = doCatch(route);
    }
  }
}
