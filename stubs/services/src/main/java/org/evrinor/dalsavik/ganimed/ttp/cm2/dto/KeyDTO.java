// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// what the keys of consent templates, modules and policies share: domain, name and version.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

import java.io.Serializable;
import java.util.Objects;

public abstract class KeyDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String domainName;
	private String name;
	private String version;

	protected KeyDTO() {
	}

	protected KeyDTO(String domainName, String name, String version) {
		this.domainName = domainName;
		this.name = name;
		this.version = version;
	}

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
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		KeyDTO other = (KeyDTO) o;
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
