package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;

/**
 * Identifier domain of local ids in the patient index, named and identified by its OID.
 */
public class IdentifierDomain implements Serializable {

	private static final long serialVersionUID = 2395712848264587720L;
	private String name;
	private String oid;

	public IdentifierDomain() {
	}

	public IdentifierDomain(String name, String oid) {
		this.name = name;
		this.oid = oid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
