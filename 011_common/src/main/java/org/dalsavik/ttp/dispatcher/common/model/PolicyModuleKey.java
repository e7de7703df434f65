/*
 * Immutable key of a consent module made of domain, name and version, used as a map key and as a
 * module's parent reference. equals and hashCode cover the same three fields, so equal keys always
 * hash alike and work in hash maps.
 */
package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A module of a consent template by domain, name and version. Equal when all three are equal.
 */
public class PolicyModuleKey implements Serializable {

	private static final long serialVersionUID = 5594813532862245150L;
	private final String domainName;
	private final String name;
	private final String version;

	public PolicyModuleKey(String domainName, String name, String version) {
		this.domainName = domainName;
		this.name = name;
		this.version = version;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PolicyModuleKey)) {
			return false;
		}
		PolicyModuleKey other = (PolicyModuleKey) o;
		// Objects.equals counts two nulls as equal. For example, keys ("d", "m", null) and ("d",
		// "m", null) are equal.
		return Objects.equals(domainName, other.domainName) && Objects.equals(name, other.name)
				&& Objects.equals(version, other.version);
	}

	@Override
	public int hashCode() {
		return Objects.hash(domainName, name, version);
	}

	@Override
	public String toString() {
		// Joins the three parts with '/', e.g. "d/m/1.0"; a null part prints as "null".
		return domainName + "/" + name + "/" + version;
	}
}
