// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// the key of a policy.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

import java.io.Serializable;
import java.util.Objects;

public class PolicyKeyDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String domainName;
	private String name;
	private String version;

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PolicyKeyDTO)) {
			return false;
		}
		PolicyKeyDTO other = (PolicyKeyDTO) o;
		return Objects.equals(domainName, other.domainName)
				&& Objects.equals(name, other.name)
				&& Objects.equals(version, other.version);
	}

	@Override
	public int hashCode() {
		return Objects.hash(domainName, name, version);
	}

	@Override
	public String toString() {
		return domainName + "/" + name + "/" + version;
	}
}
