package org.evrinor.dalsavik.mosaic.pl.routes.enhancer;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.configuration.Configuration;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.ExceptionRouteBuilder;
import org.evrinor.dalsavik.mosaic.pl.routes.commons.RunAbstract;

/**
 * Starter class for enhancer.
 * 
 */
public class RunEnhancer extends RunAbstract {

  /**
   * Method to start enhancing.
   * 
   * @param args
   *          configuration parameters, optional.
   * @throws Exception
   *           in case something goes wrong like missing or invalid values in the
   *           configuration.
   */
  public static void main(String... args) throws Exception {
    final RunEnhancer main = new RunEnhancer();

    // A mutable copy, because getConfig is handed the list itself.
    final ArrayList<String> argList = new ArrayList<String>(Arrays.asList(args));
    final Configuration config = getConfig(argList);
    // Rebuilt from the list after getConfig, so run receives the arguments as getConfig left them.
    args = argList.toArray(new String[argList.size()]);

    if (config != null) {
      // Exception handling
      main.addRouteBuilder(new ExceptionRouteBuilder(config, EnhancerRouteBuilder.PREFIX));

      // Processing
      main.addRouteBuilder(new EnhancerRouteBuilder(config));

      // Start
      main.run(args);
    } else {
      // A null config stops the start without building any route.
      throw new Exception("expected config");
    }
  }
}
