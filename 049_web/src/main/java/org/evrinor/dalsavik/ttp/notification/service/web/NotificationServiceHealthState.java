/*
 * Singleton bean created eagerly at deployment. init records the start instant, and both health
 * methods read it.
 */
package org.evrinor.dalsavik.ttp.notification.service.web;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import org.evrinor.dalsavik.ttp.health.HealthState;

/**
 * Health of the notification service: healthy once the bean has started.
 */
@Singleton
@Startup
public class NotificationServiceHealthState extends HealthState {

	private Instant startedAt;

	@PostConstruct
	public void init() {
		// Runs once after construction, so health turns UP only once the container has initialised
		// the bean.
		startedAt = Instant.now();
	}

	@Override
	public boolean isHealthy() {
		return startedAt != null;
	}

	@Override
	public Map<String, Object> getDetails() {
		final Map<String, Object> details = new LinkedHashMap<>();
		// String.valueOf gives "null" before init; afterwards it is the ISO-8601 UTC form ending
		// in Z.
		details.put("startedAt", String.valueOf(startedAt));
		// Example: started at epoch 1000 ms, asked at 4500 ms, gives 3500.
		details.put("uptimeMillis", startedAt == null ? 0L : Instant.now().toEpochMilli() - startedAt.toEpochMilli());
		return details;
	}
}
