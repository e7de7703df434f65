/*
 * Holds the settings for a domain that is still to be created: alphabet, check-digit class, name,
 * properties string, comment, name prefix and alias flag. It implements Serializable because
 * PsnConfig deep-copies it with SerializationUtils.clone before it overwrites the name, so any
 * field added here must also be serializable.
 */
package org.dalsavik.ttp.dispatcher.common.config.psn;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Settings for a domain created by a "newDomain" step. generateDTO uses a copy whose domainName is
 * the target domain.
 */
public class PsnDomainTemplate implements Serializable {
	
	private String alphabet;
	private String checkDigitClass;
	private String domainName;
	private String proberties;
	private String comment;
	private String namePrefix;
	/**
	 * Off unless set.
	 */
	private boolean generateAlias = false;
	
	/**
	 * All fields stay null until the setters are called.
	 */
	public PsnDomainTemplate() {
		
	}
	
	public PsnDomainTemplate(String alphabet, String checkDigitClass,
			String domainName, String proberties) {
		super();
		this.alphabet = alphabet;
		this.checkDigitClass = checkDigitClass;
		this.domainName = domainName;
		this.proberties = proberties;
	}
	
	public String getAlphabet() {
		return alphabet;
	}
	public void setAlphabet(String alphabet) {
		this.alphabet = alphabet;
	}
	public String getCheckDigitClass() {
		return checkDigitClass;
	}
	public void setCheckDigitClass(String checkDigitClass) {
		this.checkDigitClass = checkDigitClass;
	}
	
	/**
	 * The prefix is prepended only when includePrefix is true and namePrefix is non-empty, e.g.
	 * prefix "p_" and name "x" give "p_x", or "x" when includePrefix is false.
	 */
	public String getDomainName(boolean includePrefix) {
		return StringUtils.isNotEmpty(namePrefix) && includePrefix ? namePrefix + domainName :domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	public String getProberties() {
		return proberties;
	}
	
	public void setProberties(String proberties) {
		this.proberties = proberties;
	}

	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNamePrefix() {
		return namePrefix;
	}

	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	public boolean isGenerateAlias() {
		return generateAlias;
	}

	public void setGenerateAlias(boolean generateAlias) {
		this.generateAlias = generateAlias;
	}
	
	

}
