/*
 * Sends one GET to the deployed health endpoint and checks a 200 status, a JSON content type and
 * the exact shape of the body.
 */
package org.evrinor.dalsavik.ttp.notification.service.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Needs the WAR deployed on the WildFly 39 of scripts/wildfly39-setup.sh (-Dwildfly39.url).
 */
class NotificationServiceHealthResourceIT {

	@Test
	void healthAnswersUpWithDetails() throws Exception {
		// The context root 049_web, the application path /api and the health path. Without the
		// system property it falls back to port 8280 on localhost.
		final String url = System.getProperty("wildfly39.url", "http://127.0.0.1:8280") + "/049_web/api/health";
		final HttpResponse<String> response = HttpClient.newHttpClient()
				.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode());
		assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
		final String body = response.body();
		// The regex fixes the key order status, details, startedAt, uptimeMillis and allows no
		// whitespace. startedAt must be an ISO instant ending in Z, and uptime must be a
		// non-negative integer. The body is the failure message.
		assertTrue(body.matches("\\{\"status\":\"UP\",\"details\":\\{\"startedAt\":\"\\d{4}-.+Z\",\"uptimeMillis\":\\d+}}"), body);
	}
}
