// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// the key of a consent: template, signers and date.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ConsentKeyDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConsentTemplateKeyDTO consentTemplateKey;
	private Set<SignerIdDTO> signerIds = new HashSet<>();
	private Date consentDate;

	public ConsentTemplateKeyDTO getConsentTemplateKey() {
		return consentTemplateKey;
	}

	public void setConsentTemplateKey(ConsentTemplateKeyDTO consentTemplateKey) {
		this.consentTemplateKey = consentTemplateKey;
	}

	public Set<SignerIdDTO> getSignerIds() {
		return signerIds;
	}

	public void setSignerIds(Set<SignerIdDTO> signerIds) {
		this.signerIds = signerIds;
	}

	public Date getConsentDate() {
		return consentDate;
	}

	public void setConsentDate(Date consentDate) {
		this.consentDate = consentDate;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ConsentKeyDTO)) {
			return false;
		}
		ConsentKeyDTO other = (ConsentKeyDTO) o;
		return Objects.equals(consentTemplateKey, other.consentTemplateKey)
				&& Objects.equals(signerIds, other.signerIds)
				&& Objects.equals(consentDate, other.consentDate);
	}

	@Override
	public int hashCode() {
		return Objects.hash(consentTemplateKey, signerIds, consentDate);
	}

	@Override
	public String toString() {
		return consentTemplateKey + "/" + signerIds + "/" + consentDate;
	}
}
