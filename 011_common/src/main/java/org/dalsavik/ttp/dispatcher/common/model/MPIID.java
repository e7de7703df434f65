package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;

/**
 * An id of the patient index together with the identifier domain it belongs to.
 */
public class MPIID implements Serializable {

	private static final long serialVersionUID = -1857353434938231425L;
	private String value;
	private String identifierDomain;

	public MPIID(String value, String identifierDomain) {
		this.value = value;
		this.identifierDomain = identifierDomain;
	}

	public String getValue() {
		return value;
	}

	public String getIdentifierDomain() {
		return identifierDomain;
	}

	@Override
	public String toString() {
		return value + "@" + identifierDomain;
	}
}
