/*
 * Camel properties function that resolves placeholders written {{dbprop:key}} by looking the key
 * up in the nvr.properties set through the injected service.
 */
package org.dalsavik.nvr.dispatcher.wfm.camel;

import org.apache.camel.component.properties.PropertiesFunction;
import org.dalsavik.ttp.nvr.dispatcher.common.interfaces.IPropertiesDbResolveService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesDbResolveFunction implements PropertiesFunction {

	IPropertiesDbResolveService propertiesService;
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	public PropertiesDbResolveFunction(IPropertiesDbResolveService service) {
		this.propertiesService = service;
	}

	@Override
	public String apply(String key) {
		return this.propertiesService.getProperty("nvr.properties", key);
	}

	@Override
	public String getName() {
		// This name is the prefix before the colon in {{dbprop:...}}, so every such placeholder in
		// Workflow depends on it.
		return "dbprop";
	}

}
