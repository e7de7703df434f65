/*
 * Entity of language_resource_item: one text of up to 4000 characters in text_value, and the
 * LanguageCode it is written in.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "language_resource_item")
public class LanguageResourceItem extends GenericModel implements Serializable {
	private static final long serialVersionUID = 7706950213815786010L;

	@Column(name = "text_value", length = 4000)
	private String value;

	/**
	 * Links to the language row through fk_language_code_id; no cascade is given, so saving an
	 * item does not save its LanguageCode.
	 */
	@ManyToOne
	@JoinColumn(name = "fk_language_code_id")
	private LanguageCode key;

	public String getValue() {
		return super.getWorkaroundOracleEmptyStringAsNull(value);
	}

	/**
	 * An empty text is stored as " " and read back as "".
	 */
	public void setValue(String value) {
		this.value = super.setWorkaroundOracleEmptyStringAsNull(value);
	}

	public LanguageCode getKey() {
		return key;
	}

	public void setKey(LanguageCode key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return "LanguageResourceItem [value=" + super.getWorkaroundOracleEmptyStringAsNull(value) + ", key=" + key + "]";
	}
}
