package org.evrinor.dalsavik.ttp.notification.service.web;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

/**
 * Serves the resources of this package, e.g. {@link NotificationServiceHealthResource}, under /api.
 */
@ApplicationPath("/api")
public class NotificationServiceApplication extends Application {
}
