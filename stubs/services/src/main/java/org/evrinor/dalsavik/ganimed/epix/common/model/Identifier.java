// Stand-in for the patient index's API (outside product, see README "Stand-ins"): an identifier
// (such as a person's MPI id) in its domain.
package org.evrinor.dalsavik.ganimed.epix.common.model;

import java.io.Serializable;

public class Identifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private IdentifierDomain identifierDomain;

	public Identifier() {
	}

	public Identifier(String value, IdentifierDomain identifierDomain) {
		this.value = value;
		this.identifierDomain = identifierDomain;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public IdentifierDomain getIdentifierDomain() {
		return identifierDomain;
	}

	public void setIdentifierDomain(IdentifierDomain identifierDomain) {
		this.identifierDomain = identifierDomain;
	}
}
