/*
 * Observes configuration-update CDI events and fills in the event's security settings, built from
 * the event's raw configuration text read as UTF-8. ConfigManager reads the config back from the
 * event after firing it, so this work must finish inside the observer call.
 */
package org.dalsavik.ttp.dispatcher.common.services;

import java.nio.charset.StandardCharsets;

import javax.enterprise.event.Observes;
import javax.inject.Named;

import org.dalsavik.ttp.dispatcher.common.events.UpdateConfigurationEvent;
import org.dalsavik.ttp.dispatcher.common.services.util.SecurityConfigMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class CdiEventListener {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	public void updateConfig(@Observes UpdateConfigurationEvent event) {
		logger.trace("Updating securityConfig");
		// A new mapper is built for each event, so no mapper state carries over between updates.
		SecurityConfigMapper mapper = new SecurityConfigMapper();
		event.getConfig().setSecurityConfig(
				mapper.toConfig(event.getRawConfig(), StandardCharsets.UTF_8));

	}

}
