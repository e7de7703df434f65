/*
 * Wraps one consent for the add path. The revoke flag, false by default, turns the same DTO into a
 * revocation request. A no-arg constructor and setters fill it.
 */
package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;

import org.dalsavik.ttp.dispatcher.common.model.Consent;

/**
 * A consent to add, or with revoke set, to revoke.
 */
public class AddConsentDTO implements Serializable {

	private static final long serialVersionUID = -3029006779460434208L;
	private Consent consent;
	private boolean revoke = false;

	public AddConsentDTO() {
	}

	public Consent getConsent() {
		return consent;
	}

	public void setConsent(Consent consent) {
		this.consent = consent;
	}

	public boolean isRevoke() {
		return revoke;
	}

	public void setRevoke(boolean revoke) {
		this.revoke = revoke;
	}
}
