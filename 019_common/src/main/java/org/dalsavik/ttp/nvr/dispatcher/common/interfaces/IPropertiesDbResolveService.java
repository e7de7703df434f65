/*
 * Contract for reading configuration, either as a whole Properties set or as one value per site.
 */
package org.dalsavik.ttp.nvr.dispatcher.common.interfaces;

import java.util.Properties;

public interface IPropertiesDbResolveService {

    String COMMON_NVR = "nvr.properties";

    Properties getProperties(String property);

    String getProperty(String property, String siteId);

}
