/*
 * Camel processor that enriches each ObservationContainerDTO in the message body through a
 * DDRefDTOEnhancer. The constructor loads the DDService class named by the classname key through
 * reflection and builds it with either its no-arg constructor or a String[] constructor. First, an
 * optional contenttype=... entry is taken out of the parameters to set the DDServiceContent, which
 * defaults to ATTRIBUTES. getInstance keeps one processor per route name in a static map.
 * process() fills in missing parent links before enhancing and retries the enhancement after a
 * pause when a 404 message comes back.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.enhancer.processor;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.ArrayUtils;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.service.DDServiceContent;
import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dd.service.DDService;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.DDRefDTOEnhancer;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerListDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.routes.enhancer.EnhancerRouteBuilder;

/**
 * Processor which uses the DDRefDTOEnhancer to enhance an ObservationContainer
 * <br/> Configuration:<br/>
 * enhancer.nametoaddconfig.classname=classname of referenceserver<br />
 * enhancer.nametoaddconfig.parameter=parameter for referenceserver<br />
 * 
 */
public class DDRefEnhancer implements Processor {

  /**
   * Assigned once in the constructor and then reused for every exchange.
   */
  private DDRefDTOEnhancer ddRefEnhancer = null;

  /**
   * Keyed only by route name, so a later call with a different Configuration gets the instance
   * built first.
   */
  private static HashMap<String, DDRefEnhancer> instances = new HashMap<String, DDRefEnhancer>();

  public DDRefEnhancer(Configuration config, String name) throws Exception {
    final String prefix = EnhancerRouteBuilder.PREFIX + name + ".";
    final String ddClass = config.getString(prefix + "classname");
    String[] ddParam = EnhancerRouteBuilder.configOrder(config, prefix + "parameter");
    DDServiceContent contentType = DDServiceContent.ATTRIBUTES;

    final Class<DDService> ddClientClass = (Class<DDService>) Class.forName(ddClass);

    for (String param : ddParam) {
      // Example: " ContentType = attributes" becomes "contenttype=attributes" for this test, and
      // the text after '=' is trimmed and upper-cased to ATTRIBUTES; an unknown name makes
      // Enum.valueOf throw IllegalArgumentException.
      if (param.toLowerCase().replace(" ", "").startsWith("contenttype=")) {
        contentType = Enum.valueOf(DDServiceContent.class, param.split("=")[1].trim().toUpperCase());
        // Only the first contenttype entry is consumed and removed, so the service never receives
        // it.
        ddParam = (String[]) ArrayUtils.removeElement(ddParam, param);
        break;
      }
    }

    // Example: parameter=a,b,contenttype=attributes leaves {a,b}, which requires a declared
    // constructor taking String[].
    if (ddParam.length == 0) {
      this.ddRefEnhancer = new DDRefDTOEnhancer(ddClientClass.newInstance(), config);
    } else {
      final Class<?> ddParameters[] = { String[].class };
      final Constructor<DDService> ddConstructor = ddClientClass.getDeclaredConstructor(ddParameters);
      // The array is wrapped in Object[] so it reaches the constructor as one String[] argument
      // and is not spread as varargs.
      this.ddRefEnhancer = new DDRefDTOEnhancer(ddConstructor.newInstance(new Object[] { ddParam }), config);
    }
    this.ddRefEnhancer.setDDServiceContent(contentType);
  }

  public static DDRefEnhancer getInstance(Configuration config, String name) throws Exception {
    if (!instances.containsKey(name)) {
      final DDRefEnhancer instance = new DDRefEnhancer(config, name);
      instances.put(name, instance);
    }
    return instances.get(name);
  }

  public void process(Exchange exchange) throws DDException {
    // Expects the list DTO produced by XmlToDto earlier in the route; the containers are modified
    // in place.
    final ObservationContainerListDTO obsContList = exchange.getIn().getBody(ObservationContainerListDTO.class);

    for (ObservationContainerDTO observationContainer : obsContList.getObservationContainers()) {

      for (ObservationPersonDTO person : observationContainer.getPersons()) {
        // Only missing parents are set, and links that already exist are kept.
        if (person.getParentElement() == null) {
          person.setParentElement(observationContainer);
        }
      }
      // The same for sources and values: the Ignore and Clone modules change the parent's list
      for (ObservationSourceDTO source : observationContainer.getSources()) {
        if (source.getParentElement() == null) {
          source.setParentElement(observationContainer);
        }
      }
      linkValues(observationContainer, observationContainer.getValues());

      // up to 3 attempts while the server answers 404
      for (int i = 0; i < 3; i++) {
        try {
          // Trace: attempt 0 gets a 404 and waits 10 s, attempt 1 gets a 404 and waits again, and
          // attempt 2 rethrows because i < 2 fails, so the wait adds up to at most 20 s.
          ddRefEnhancer.enhance(observationContainer);
          break; // success, no further attempt
        } catch (Exception e) {
          // Any other message, or a null message, is rethrown right away without waiting.
          if (i < 2 && e.getMessage() != null && e.getMessage().contains("Der Server hat HTTP-Statuscode 404 gesendet: Not Found")) {
            // wait because person is not in database and maybe will be
            // created by merger
            try {
              // If the sleep is interrupted, the empty catch falls through and the original
              // exception is rethrown.
              Thread.sleep(10 * 1000L); // 10
              // sekunden
              continue;
            } catch (Exception e1) {
            }
          }
          throw e; // stop try because of other error than PERSON_NOT_FOUND
        }
      }

    }
    // Puts the same list object back as the body, now holding the enhanced containers.
    exchange.getIn().setBody(obsContList);
  }

  /**
   * Walks the whole value tree: top-level values point to the container, and each child value
   * points to the value that holds it.
   */
  private static void linkValues(ObservationGenericDTO parent, List<ObservationValueElementAbstractDTO> values) {
    for (ObservationValueElementAbstractDTO value : values) {
      if (value.getParentElement() == null) {
        value.setParentElement(parent);
      }
      // Recursion continues even when this value already has a parent, so deeper values without
      // one are still linked.
      linkValues(value, value.getChildValues());
    }
  }
}
