package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dalsavik.ttp.dispatcher.common.config.psn.PsnDomainTemplate;

/**
 * One step of a PSN sequence: the domain, where its input comes from, what to do, and the original
 * value and pseudonym it ends with.
 */
public class PsnDTO implements Serializable {

	private static final long serialVersionUID = 6412295006786035425L;
	private String domain;
	private String psn;
	private String origValue;
	private SourceValue sourceType;
	private PsnAction action;
	/**
	 * A step that names its domain literally uses it as given.
	 */
	private DomainValue domainValue = DomainValue.PREDEFINED;
	private String domainPrefixRegex;
	private String domainPrefix;
	private PsnDomainTemplate domainTemplate;

	public PsnDTO() {
	}

	public PsnDTO(String domain, String psn, SourceValue sourceType, PsnAction action, DomainValue domainValue) {
		this.domain = domain;
		this.psn = psn;
		this.sourceType = sourceType;
		this.action = action;
		this.domainValue = domainValue;
	}

	/**
	 * The domain prefix the value carries: group 1 of domainPrefixRegex found in the value, e.g.
	 * "va_" for "^([a-zA-Z0-9]*_{1}).*" and "va_614828972". Null when the value does not match. The
	 * result is kept for {@link #getDomainPrefix()}.
	 */
	public String getDomainPrefix(String value) {
		Matcher m = Pattern.compile(domainPrefixRegex).matcher(value);
		domainPrefix = m.find() ? m.group(1) : null;
		return domainPrefix;
	}

	/**
	 * The prefix last computed by {@link #getDomainPrefix(String)}.
	 */
	public String getDomainPrefix() {
		return domainPrefix;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPsn() {
		return psn;
	}

	public void setPsn(String psn) {
		this.psn = psn;
	}

	public String getOrigValue() {
		return origValue;
	}

	public void setOrigValue(String origValue) {
		this.origValue = origValue;
	}

	public SourceValue getSourceType() {
		return sourceType;
	}

	public void setSourceType(SourceValue sourceType) {
		this.sourceType = sourceType;
	}

	public PsnAction getAction() {
		return action;
	}

	public void setAction(PsnAction action) {
		this.action = action;
	}

	public DomainValue getDomainValue() {
		return domainValue;
	}

	public void setDomainValue(DomainValue domainValue) {
		this.domainValue = domainValue;
	}

	public String getDomainPrefixRegex() {
		return domainPrefixRegex;
	}

	public void setDomainPrefixRegex(String domainPrefixRegex) {
		this.domainPrefixRegex = domainPrefixRegex;
	}

	public PsnDomainTemplate getDomainTemplate() {
		return domainTemplate;
	}

	public void setDomainTemplate(PsnDomainTemplate domainTemplate) {
		this.domainTemplate = domainTemplate;
	}

	@Override
	public String toString() {
		return "[domain=" + domain + ",origValue=" + origValue + ",psn=" + psn + ",action=" + action + "]";
	}
}
