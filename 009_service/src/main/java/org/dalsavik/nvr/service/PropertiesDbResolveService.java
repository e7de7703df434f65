/*
 * Caches parsed Properties objects, one per config key, built from the text that the config
 * manager returns for that key. getProperty loads an entry on the first request for its key, and
 * later calls reuse it.
 */
package org.dalsavik.nvr.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.dalsavik.ttp.dispatcher.common.services.IConfigManager;
import org.dalsavik.ttp.nvr.dispatcher.common.interfaces.IPropertiesDbResolveService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Startup
public class PropertiesDbResolveService implements IPropertiesDbResolveService {
    @EJB
    private IConfigManager config;

    /**
     * Maps each config key to its parsed properties; an entry appears only after loadProperties
     * succeeds for that key.
     */
    Map<String, Properties> properties = new HashMap<>();

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @PostConstruct
    public void init() {
    }

    private void loadProperties(String key, String propString, Charset cs){
        // Encodes the config text in the given charset and parses it as properties-file text.
        try(InputStream stream = new ByteArrayInputStream(propString.getBytes(cs))) {
            Properties p = new Properties();
            p.load(stream);
            properties.put(key, p);
        }catch(IOException e){
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Only reads the cache: returns null for a key that getProperty has not yet loaded.
     */
    public Properties getProperties(String key){
        return properties.get(key);
    }

    public String getProperty(String key, String propertyKey){
        // Only the first request for a key reaches the config manager, so later changes to that
        // config value are not picked up.
        if(!properties.containsKey(key)){
            loadProperties(key, config.get(key), StandardCharsets.UTF_8);
        }
        return properties.get(key).getProperty(propertyKey);
    }
}
