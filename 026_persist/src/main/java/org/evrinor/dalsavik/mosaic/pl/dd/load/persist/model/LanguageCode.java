/*
 * Entity for one row of language_code: a unique code and a long name, both passed through
 * GenericModel's empty-string mapping on every get, set and toString. The named query findByName
 * looks a row up by its code, and LanguageResourceItem points to these rows as its key.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * findByName matches :value against the code (LanguageCodeDAO passes the code).
 */
@NamedQueries(value = { @NamedQuery(name = "LanguageCode.findByName", query = "SELECT o FROM LanguageCode o WHERE o.code = :value") })
@Entity
@Table(name = "language_code")
public class LanguageCode extends GenericModel implements Serializable {
	private static final long serialVersionUID = 1830167432879478045L;

	@Column(name = "code", unique = true)
	private String code;

	@Column(name = "long_name")
	private String longName;

	public String getCode() {
		// setCode("") stores " ", and getCode turns that " " back into ""; null passes through
		// both unchanged.
		return super.getWorkaroundOracleEmptyStringAsNull(code);
	}

	public void setCode(String code) {
		this.code = super.setWorkaroundOracleEmptyStringAsNull(code);
	}

	public String getLongName() {
		return super.getWorkaroundOracleEmptyStringAsNull(longName);
	}

	public void setLongName(String longName) {
		this.longName = super.setWorkaroundOracleEmptyStringAsNull(longName);
	}

	@Override
	public String toString() {
		return "LanguageCode [code=" + super.getWorkaroundOracleEmptyStringAsNull(code) + ", longName="
				+ super.getWorkaroundOracleEmptyStringAsNull(longName) + "]";
	}
}
