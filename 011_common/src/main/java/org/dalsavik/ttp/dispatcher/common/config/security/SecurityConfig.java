package org.dalsavik.ttp.dispatcher.common.config.security;

import java.util.ArrayList;
import java.util.List;

/**
 * The actors of the &lt;securityConfig&gt; block of the dispatcher config.
 */
public class SecurityConfig {

	private final List<Actor> actors = new ArrayList<Actor>();

	public List<Actor> getActors() {
		return actors;
	}
}
