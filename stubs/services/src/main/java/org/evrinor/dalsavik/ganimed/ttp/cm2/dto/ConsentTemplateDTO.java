// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// a consent template with its modules.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsentTemplateDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConsentTemplateKeyDTO key;
	private String title;
	private String header;
	private String footer;
	private String scanBase64;
	private String scanFileType;
	private String externProperties;
	private List<AssignedModuleDTO> assignedModules = new ArrayList<>();
	private ConsentTemplateStructureDTO structure = new ConsentTemplateStructureDTO();

	public ConsentTemplateKeyDTO getKey() {
		return key;
	}

	public void setKey(ConsentTemplateKeyDTO key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getScanBase64() {
		return scanBase64;
	}

	public void setScanBase64(String scanBase64) {
		this.scanBase64 = scanBase64;
	}

	public String getScanFileType() {
		return scanFileType;
	}

	public void setScanFileType(String scanFileType) {
		this.scanFileType = scanFileType;
	}

	public String getExternProperties() {
		return externProperties;
	}

	public void setExternProperties(String externProperties) {
		this.externProperties = externProperties;
	}

	public List<AssignedModuleDTO> getAssignedModules() {
		return assignedModules;
	}

	public void setAssignedModules(List<AssignedModuleDTO> assignedModules) {
		this.assignedModules = assignedModules;
	}

	public ConsentTemplateStructureDTO getStructure() {
		return structure;
	}

	public void setStructure(ConsentTemplateStructureDTO structure) {
		this.structure = structure;
	}
}
