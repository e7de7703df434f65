package org.dalsavik.ttp.dispatcher.common.config.security;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller of the dispatcher, identified by its API key, with its roles.
 */
public class Actor extends AbstractSecurityModel {

	private final List<Role> roles = new ArrayList<Role>();

	public List<Role> getRoles() {
		return roles;
	}
}
