/*
 * Security role holding a list of simple permissions. The getter returns the live list and the
 * setter swaps it for another.
 */
package org.dalsavik.ttp.dispatcher.common.config.security;

import java.util.ArrayList;

public class Role extends AbstractSecurityModel{
	/**
	 * Marked transient, so default Java serialization leaves this list out.
	 */
	transient ArrayList<SimplePermission> simplePersmissions = new ArrayList<SimplePermission>();
	
	public Role() {
		super();
	}

	public ArrayList<SimplePermission> getSimplePersmissions() {
		return simplePersmissions;
	}

	public void setSimplePersmissions(ArrayList<SimplePermission> simplePersmissions) {
		this.simplePersmissions = simplePersmissions;
	}
}
