/*
 * Consent record for one domain: name and version, signer ids, dates, signatures, scanned-document
 * fields and a list of policy modules. isValid derives validity from the modules, requiring each
 * mandatory module to have status TRUE, and stores the result in the valid field. clone builds a
 * new Consent that passes scalar and object fields through as they are but clones each signer id
 * and policy module into fresh lists. toString prints domain, version, signer ids, date, and each
 * module's name, version and status.
 */
package org.dalsavik.ttp.dispatcher.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class Consent extends PropertyModel implements Serializable, Cloneable{
	private static final long serialVersionUID = 8871871807539046675L;
	private String domainName;
	private String name;
	private String version;
	private List<SignerId> signerIds = new ArrayList<SignerId>();
	private Date date;
	private String comment;
	private String header;
	private String footer;

	private String scanBase64;
	private String scanBase64Template;
	private String scanFileType;
	private String scanDownloadUrl;
	private String scanUploadUrl;
	
	private String patientSignatureBase64;
	private String physicanSignatureBase64;
	
	private String physicanId;
	private String title;
	
	
	/**
	 * Returns the Boolean object, so it yields null if null was set, even though the field starts
	 * as false.
	 */
	public Boolean isPatSignaturIsFromGuardian() {
		return patSignaturIsFromGuardian;
	}
	public void setPatSignaturIsFromGuardian(Boolean patSignaturIsFromGuardian) {
		this.patSignaturIsFromGuardian = patSignaturIsFromGuardian;
	}

	private Boolean patSignaturIsFromGuardian = false;
	private Date patientSigningDate;
	private Date physicanSigningDate;

	public List<PolicyModule> getModules() {
		return modules;
	}

	public void setModules(List<PolicyModule> modules) {
		this.modules = modules;
	}

	private List<PolicyModule> modules = new ArrayList<PolicyModule>();


	private ConsentTemplateStructure structure = new ConsentTemplateStructure();
	private boolean valid = false;

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[domainName=");
		buf.append(domainName);
		buf.append(",version=");
		buf.append(version);
		buf.append(",signerId={");
		// Each id is followed by a comma, so ids a and b print as "{a,b,}"; modules likewise each
		// end with "],".
		for(SignerId  id: signerIds){
			buf.append(id.getId()+",");
		}
		buf.append("}");
		buf.append(",date=");
		buf.append(date);
		buf.append(",policies=[");
		for(PolicyModule p : modules){
			buf.append("[name=");
			buf.append(p.getName());

			buf.append(",version=");
			buf.append(p.getVersion());

			buf.append(",status=");
			buf.append(p.getStatus().toString()+"],");
		}
		buf.append("]]");

		return buf.toString();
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
	
	public List<SignerId> getSignerIds() {
		return signerIds;
	}
	
	/**
	 * Stores the given list reference, so the caller's list becomes this consent's list.
	 */
	public void setSignerIds(List<SignerId> signerIds) {
		this.signerIds = signerIds;
	}

	/**
	 * Unlike the List overload, this appends to the current list instead of replacing it; calling
	 * it twice with {a} leaves [a, a].
	 */
	public void setSignerIds(Set<SignerId> signerIds){
		for(SignerId id : signerIds){
			this.signerIds.add(id);
		}
	}
	

	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public ConsentTemplateStructure getStructure() {
		return structure;
	}
	public void setStructure(ConsentTemplateStructure structure) {
		this.structure = structure;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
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

	public boolean isValid() {
		for(PolicyModule p : modules){
			// The non-short-circuit & evaluates isMandatory even when the status is TRUE. A
			// non-mandatory module never makes the consent invalid, and a consent with no modules
			// is valid.
			if(!Policy.PolicyStatus.TRUE.equals(p.getStatus()) & p.isMandatory()){
				// Writes the field, so any value set through setValid is overwritten on every
				// call.
				valid = false;
				return valid;
			}
		}
		valid = true;
		return valid;
	}
	
	/**
	 * Returns the first module whose key equals k, or null when none matches.
	 */
	public PolicyModule findModuleByKey(PolicyModuleKey k){
		for(PolicyModule p : modules){
			if(p.getKey().equals(k)){
				return p;
			}
		}
		return null;
	}

	public void setValid(boolean valid){
		this.valid = valid;
	}

	public String getPatientSignatureBase64() {
		return patientSignatureBase64;
	}

	public void setPatientSignatureBase64(String patientSignatureBase64) {
		this.patientSignatureBase64 = patientSignatureBase64;
	}

	public String getPhysicanSignatureBase64() {
		return physicanSignatureBase64;
	}

	public void setPhysicanSignatureBase64(String physicanSignatureBase64) {
		this.physicanSignatureBase64 = physicanSignatureBase64;
	}

	public String getPhysicanId() {
		return physicanId;
	}

	public void setPhysicanId(String physicanId) {
		this.physicanId = physicanId;
	}

	public Date getPatientSigningDate() {
		return patientSigningDate;
	}

	public void setPatientSigningDate(Date patientSigningDate) {
		this.patientSigningDate = patientSigningDate;
	}

	public Date getPhysicanSigningDate() {
		return physicanSigningDate;
	}

	public void setPhysicanSigningDate(Date physicanSigningDate) {
		this.physicanSigningDate = physicanSigningDate;
	}

	public String getScanDownloadUrl() {
		return scanDownloadUrl;
	}

	public void setScanDownloadUrl(String scanDownloadUrl) {
		this.scanDownloadUrl = scanDownloadUrl;
	}

	public String getScanUploadUrl() {
		return scanUploadUrl;
	}

	public void setScanUploadUrl(String scanUploadUrl) {
		this.scanUploadUrl = scanUploadUrl;
	}

	public String getScanBase64Template() {
		return scanBase64Template;
	}

	public void setScanBase64Template(String scanBase64Template) {
		this.scanBase64Template = scanBase64Template;
	}

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	@Override
	public Object clone() {
		// Structure and Date objects end up shared with the original, since their setters store
		// the given reference; only signer ids and modules are cloned one by one below.
		Consent result = new Consent();
		result.setComment(getComment());
		result.setDate(getDate());
		result.setDomainName(getDomainName());
		result.setFooter(getFooter());
		result.setHeader(getHeader());
		result.setName(getName());
		result.setPatientSignatureBase64(getPatientSignatureBase64());
		result.setPatientSigningDate(getPatientSigningDate());
		result.setPatSignaturIsFromGuardian(isPatSignaturIsFromGuardian());
		result.setPhysicanSignatureBase64(getPhysicanSignatureBase64());
		result.setPhysicanId(getPhysicanId());
		result.setPhysicanSignatureBase64(getPhysicanSignatureBase64());
		result.setPhysicanSigningDate(getPhysicanSigningDate());
		result.setPropConverter(getPropConverter());
		result.setProperties(getProperties());
		result.setScanBase64(getScanBase64());
		result.setScanBase64Template(getScanBase64Template());
		result.setScanDownloadUrl(getScanDownloadUrl());
		result.setScanFileType(getScanFileType());
		result.setScanUploadUrl(getScanUploadUrl());
		result.setStructure(getStructure());
		result.setTitle(getTitle());
		// Recomputes validity from this consent's modules rather than copying the stored field,
		// which also refreshes that field on the original.
		result.setValid(isValid());
		result.setVersion(getVersion());

		// The new Consent starts with empty lists, so these loops fill them with clones instead of
		// sharing the original lists.
		for (SignerId signerId: getSignerIds()) {
			result.getSignerIds().add((SignerId) signerId.clone());
		}

		for (PolicyModule pm: getModules()) {
			result.getModules().add((PolicyModule) pm.clone());
		}

		return result;
	}
}
