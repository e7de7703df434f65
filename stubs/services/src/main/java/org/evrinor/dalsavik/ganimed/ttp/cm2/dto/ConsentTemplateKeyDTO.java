// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// the key of a consent template.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

public class ConsentTemplateKeyDTO extends KeyDTO {

	private static final long serialVersionUID = 1L;

	public ConsentTemplateKeyDTO() {
	}

	public ConsentTemplateKeyDTO(String domainName, String name, String version) {
		super(domainName, name, version);
	}
}
