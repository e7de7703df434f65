package org.evrinor.dalsavik.ttp.health;

import java.util.Map;

/**
 * State of a service as reported by its {@link HealthResource}.
 */
public abstract class HealthState {

	public abstract boolean isHealthy();

	/**
	 * Values shown under "details" of the health response.
	 */
	public abstract Map<String, Object> getDetails();
}
