// Stand-in for the pseudonym service's API (outside product, see README "Stand-ins"): one
// value-pseudonym pair of a domain.
package org.evrinor.dalsavik.ganimed.ttp.psn.dto;

import java.io.Serializable;

public class PSNDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String domain;
	private String value;
	private String pseudonym;

	public PSNDTO() {
	}

	public PSNDTO(String domain, String value, String pseudonym) {
		this.domain = domain;
		this.value = value;
		this.pseudonym = pseudonym;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPseudonym() {
		return pseudonym;
	}

	public void setPseudonym(String pseudonym) {
		this.pseudonym = pseudonym;
	}
}
