// Stand-in for the pseudonym service's API (outside product, see README "Stand-ins"): a domain as
// the service hands it in and out.
package org.evrinor.dalsavik.ganimed.ttp.psn.dto;

import java.io.Serializable;

public class DomainDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String domain;
	private String alphabet;
	private String checkDigitClass;
	/** KEY=VALUE pairs separated by ';', e.g. PSN_PREFIX=xx-;PSN_LENGTH=8 */
	private String properties;
	private String comment;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getAlphabet() {
		return alphabet;
	}

	public void setAlphabet(String alphabet) {
		this.alphabet = alphabet;
	}

	public String getCheckDigitClass() {
		return checkDigitClass;
	}

	public void setCheckDigitClass(String checkDigitClass) {
		this.checkDigitClass = checkDigitClass;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
