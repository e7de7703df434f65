/*
 * Serves the notification service's health at the JAX-RS path /health, giving the inherited
 * HealthResource logic a container-injected health state bean to report from.
 */
package org.evrinor.dalsavik.ttp.notification.service.web;

import jakarta.ejb.EJB;
import jakarta.ws.rs.Path;

import org.evrinor.dalsavik.ttp.health.HealthResource;
import org.evrinor.dalsavik.ttp.health.HealthState;

@Path("/health")
public class NotificationServiceHealthResource extends HealthResource {
	@EJB
	private NotificationServiceHealthState state;

	@Override
	protected HealthState getHealthState() {
		return state;
	}
}
