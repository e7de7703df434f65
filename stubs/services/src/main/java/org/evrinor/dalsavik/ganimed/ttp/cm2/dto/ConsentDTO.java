// Stand-in for the consent service's API (outside product, see README "Stand-ins"):
// a signed consent with its module states.
package org.evrinor.dalsavik.ganimed.ttp.cm2.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ConsentDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConsentKeyDTO key;
	private String patientSignatureBase64;
	private Date patientSigningDate;
	private Boolean patientSignatureIsFromGuardian;
	private String physicanId;
	private String physicanSignatureBase64;
	private Date physicanSigningDate;
	private String scanBase64;
	private String scanFileType;
	private Map<ModuleKeyDTO, ConsentStatus> moduleStates = new HashMap<>();

	public ConsentKeyDTO getKey() {
		return key;
	}

	public void setKey(ConsentKeyDTO key) {
		this.key = key;
	}

	public String getPatientSignatureBase64() {
		return patientSignatureBase64;
	}

	public void setPatientSignatureBase64(String patientSignatureBase64) {
		this.patientSignatureBase64 = patientSignatureBase64;
	}

	public Date getPatientSigningDate() {
		return patientSigningDate;
	}

	public void setPatientSigningDate(Date patientSigningDate) {
		this.patientSigningDate = patientSigningDate;
	}

	public Boolean getPatientSignatureIsFromGuardian() {
		return patientSignatureIsFromGuardian;
	}

	public void setPatientSignatureIsFromGuardian(Boolean patientSignatureIsFromGuardian) {
		this.patientSignatureIsFromGuardian = patientSignatureIsFromGuardian;
	}

	public String getPhysicanId() {
		return physicanId;
	}

	public void setPhysicanId(String physicanId) {
		this.physicanId = physicanId;
	}

	public String getPhysicanSignatureBase64() {
		return physicanSignatureBase64;
	}

	public void setPhysicanSignatureBase64(String physicanSignatureBase64) {
		this.physicanSignatureBase64 = physicanSignatureBase64;
	}

	public Date getPhysicanSigningDate() {
		return physicanSigningDate;
	}

	public void setPhysicanSigningDate(Date physicanSigningDate) {
		this.physicanSigningDate = physicanSigningDate;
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

	public Map<ModuleKeyDTO, ConsentStatus> getModuleStates() {
		return moduleStates;
	}

	public void setModuleStates(Map<ModuleKeyDTO, ConsentStatus> moduleStates) {
		this.moduleStates = moduleStates;
	}
}
