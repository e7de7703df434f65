/*
 * Caches resource bundles by name in one static synchronized map shared by both lookup methods.
 * getBundle loads a missing entry through the current JSF application, and getFileBundle loads it
 * from the classpath. Because the map is shared, a name first loaded one way is later served from
 * the cache by the other method.
 */
package org.dalsavik.nvr.dispatcher.web.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagesBundle {

	static Map<String, ResourceBundle> bundles = Collections.synchronizedMap(new HashMap<String, ResourceBundle>()); 
	private static final Logger logger = LoggerFactory.getLogger(MessagesBundle.class);
	
	public static ResourceBundle getBundle(String key) {
		if (!bundles.containsKey(key)) {
			// Needs a current FacesContext, so this path works only while a JSF request is being
			// handled.
			FacesContext context = FacesContext.getCurrentInstance();
			ResourceBundle r = context.getApplication().getResourceBundle(context, key);
			if (r == null) {
				logger.warn("Could not find bundle for key '{}'", key);
				return null;
			}
			bundles.put(key, r);
		}
		
		return bundles.get(key);
	}
	
	public static ResourceBundle getFileBundle(String key) {
		if (!bundles.containsKey(key)) {
			// Resolves the name with the default locale and the caller's class loader; a bundle
			// that cannot be found raises MissingResourceException.
			ResourceBundle r = ResourceBundle.getBundle(key);
			if (r == null) {
				logger.warn("Could not find bundle for key '{}'", key);
				return null;
			}
			bundles.put(key, r);
		}
		
		return bundles.get(key);
	}
}
