// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// a module as a template uses it.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssignedModuleDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private ModuleDTO module;
	private ConsentStatus defaultConsentStatus;
	private List<ConsentStatus> displayCheckboxes = new ArrayList<>();
	private ModuleKeyDTO parent;
	private int orderNumber;
	private boolean mandatory;
	private String externProperties;

	public ModuleDTO getModule() {
		return module;
	}

	public void setModule(ModuleDTO module) {
		this.module = module;
	}

	public ConsentStatus getDefaultConsentStatus() {
		return defaultConsentStatus;
	}

	public void setDefaultConsentStatus(ConsentStatus defaultConsentStatus) {
		this.defaultConsentStatus = defaultConsentStatus;
	}

	public List<ConsentStatus> getDisplayCheckboxes() {
		return displayCheckboxes;
	}

	public void setDisplayCheckboxes(List<ConsentStatus> displayCheckboxes) {
		this.displayCheckboxes = displayCheckboxes;
	}

	public ModuleKeyDTO getParent() {
		return parent;
	}

	public void setParent(ModuleKeyDTO parent) {
		this.parent = parent;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public String getExternProperties() {
		return externProperties;
	}

	public void setExternProperties(String externProperties) {
		this.externProperties = externProperties;
	}
}
