/*
 * Tells views, per session and under the name demo, whether the demo disclaimer shows, by reading
 * a JVM system property.
 */
package org.dalsavik.ttp.web.controller;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;

@Named(value = "demo")
@SessionScoped
public class DemoController implements Serializable {

    private static final long serialVersionUID = -2480400630710655759L;

    private static final String DISCLAIMER_ENABLED = "ttp.demo.disclaimer.enabled";

    public DemoController() {
    }

    public boolean isDisclaimerEnabled() {
        // The property is read on each call, and an unset property or any value other than true
        // (case ignored) gives false.
        return Boolean.parseBoolean(System.getProperty(DISCLAIMER_ENABLED));
    }


}
