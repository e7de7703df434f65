package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * One value and its pseudonym in one domain. Exactly one of the two is given; the other is looked
 * up.
 */
@Deprecated
public class SinglePsnDTO implements Serializable {

	private static final long serialVersionUID = 2993870339573693376L;
	private final String domain;
	private String originalValue;
	private String value;

	public SinglePsnDTO(String domain, String originalValue, String value) {
		this.domain = domain;
		this.originalValue = originalValue;
		this.value = value;
	}

	/**
	 * True when only the pseudonym is given, so the original value is to be resolved.
	 */
	public boolean reversePSN() {
		return StringUtils.isEmpty(originalValue) && StringUtils.isNotEmpty(value);
	}

	public String getDomain() {
		return domain;
	}

	public String getOriginalValue() {
		return originalValue;
	}

	public void setOriginalValue(String originalValue) {
		this.originalValue = originalValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
