// Stand-in for the patient index's API (outside product, see README "Stand-ins"): the domain an
// identifier belongs to.
package org.evrinor.dalsavik.ganimed.epix.common.model;

import java.io.Serializable;

public class IdentifierDomain implements Serializable {

	private static final long serialVersionUID = 1L;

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
