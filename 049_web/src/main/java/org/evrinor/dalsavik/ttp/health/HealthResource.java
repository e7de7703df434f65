/*
 * Base JAX-RS resource for health checks: each GET asks the subclass for a HealthState, then turns
 * its isHealthy flag and details map into a JSON body and a 200 or 503 status.
 */
package org.evrinor.dalsavik.ttp.health;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * Base of the health resources: subclasses give the path and the state.
 */
public abstract class HealthResource {

	/**
	 * Called once per request; the result must not be null.
	 */
	protected abstract HealthState getHealthState();

	/**
	 * {"status":"UP"|"DOWN","details":{...}} with 200 when healthy, else 503.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getHealth() {
		final HealthState state = getHealthState();
		// Read once, so the status field and the HTTP status always agree.
		final boolean healthy = state.isHealthy();
		final JsonObject health = Json.createObjectBuilder()
				.add("status", healthy ? "UP" : "DOWN")
				.add("details", Json.createObjectBuilder(state.getDetails()))
				.build();
		return Response.status(healthy ? Response.Status.OK : Response.Status.SERVICE_UNAVAILABLE).entity(health).build();
	}
}
