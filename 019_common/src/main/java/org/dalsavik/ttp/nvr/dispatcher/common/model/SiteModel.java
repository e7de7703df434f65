package org.dalsavik.ttp.nvr.dispatcher.common.model;

import java.io.Serializable;

/**
 * A site of the study, as the study system's site list gives it: identifier, name and oid.
 */
public class SiteModel implements Serializable {

	private static final long serialVersionUID = 4012369250811427135L;
	private final String id;
	private final String name;
	private final String oid;

	public SiteModel(String id, String name, String oid) {
		this.id = id;
		this.name = name;
		this.oid = oid;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOid() {
		return oid;
	}

	@Override
	public String toString() {
		return "SiteModel [id=" + id + ", name=" + name + ", oid=" + oid + "]";
	}
}
