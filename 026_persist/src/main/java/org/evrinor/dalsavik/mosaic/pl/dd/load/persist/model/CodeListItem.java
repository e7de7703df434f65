/*
 * JPA entity for one coded value of a list: the code, its rank and the decode text it owns. The
 * code string passes through GenericModel's empty-string workaround methods.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * One coded value of a code list; stored only through its list (fk_code_list_id).
 */
@Entity
@Table(name = "code_list_item")
public class CodeListItem extends GenericModel implements Serializable {
	private static final long serialVersionUID = -8034961563395040406L;

	@Column(name = "coded_value")
	private String codedValue;

	// "rank" is a reserved word in MySQL 8.
	@Column(name = "item_rank")
	private Long rank;

	/**
	 * Owned one-to-one. It is saved and deleted with the item, and replacing it deletes the old
	 * resource row.
	 */
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "fk_language_resource_id", unique = true)
	private LanguageResource decode;

	public String getCodedValue() {
		return super.getWorkaroundOracleEmptyStringAsNull(codedValue);
	}

	public void setCodedValue(String codedValue) {
		this.codedValue = super.setWorkaroundOracleEmptyStringAsNull(codedValue);
	}

	/**
	 * Null when no rank was set. CodeList orders items by this field, so an item's position
	 * follows from it.
	 */
	public Long getRank() {
		return rank;
	}

	public void setRank(Long rank) {
		this.rank = rank;
	}

	public LanguageResource getDecode() {
		return decode;
	}

	public void setDecode(LanguageResource decode) {
		this.decode = decode;
	}

	@Override
	public String toString() {
		return "CodeListItem [codedValue=" + super.getWorkaroundOracleEmptyStringAsNull(codedValue) + ", rank=" + rank + "]";
	}
}
