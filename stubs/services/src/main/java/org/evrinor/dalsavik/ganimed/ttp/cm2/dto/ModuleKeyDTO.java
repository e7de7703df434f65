// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// the key of a module.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

public class ModuleKeyDTO extends KeyDTO {

	private static final long serialVersionUID = 1L;

	public ModuleKeyDTO() {
	}

	public ModuleKeyDTO(String domainName, String name, String version) {
		super(domainName, name, version);
	}
}
