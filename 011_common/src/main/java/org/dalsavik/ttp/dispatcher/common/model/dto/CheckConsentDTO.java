package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;

import org.dalsavik.ttp.dispatcher.common.model.Consent;

/**
 * Asks whether a consent of the consent's domain exists for its signers.
 */
public class CheckConsentDTO implements Serializable {

	private static final long serialVersionUID = 1187044419325001512L;
	private final Consent consent;
	private boolean exists = false;

	public CheckConsentDTO(Consent consent) {
		this.consent = consent;
	}

	public Consent getConsent() {
		return consent;
	}

	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}
}
