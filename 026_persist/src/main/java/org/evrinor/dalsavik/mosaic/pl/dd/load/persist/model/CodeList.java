/*
 * JPA entity for a named list of coded values. It has a unique name, a type stored by constant
 * name, and the items it owns, which are loaded in rank order. Elements and attribute types point
 * at a list without owning it; findByName fetches one by name.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * The name goes in as parameter "value" and is unique, so at most one list matches.
 */
@NamedQueries(value = { @NamedQuery(name = "CodeList.findByName", query = "SELECT o FROM CodeList o WHERE o.name = :value") })
@Entity
@Table(name = "code_list")
public class CodeList extends GenericModel implements Serializable {
	private static final long serialVersionUID = 2171400578071357151L;

	// CodeListDAO cuts names to this length.
	@Column(name = "name", length = 255, unique = true)
	private String name;

	// Stored as the constant name, so renaming a CodeListType constant leaves existing rows
	// unreadable.
	@Enumerated(EnumType.STRING)
	@Column(name = "type")
	private CodeListType type;

	// Unidirectional: the list writes fk_code_list_id into code_list_item. Items are sorted by
	// their rank property (column item_rank) when loaded. orphanRemoval deletes an item that is
	// taken out of the list.
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "fk_code_list_id")
	@OrderBy("rank")
	private List<CodeListItem> codeListItemList = new ArrayList<CodeListItem>();

	public String getName() {
		return super.getWorkaroundOracleEmptyStringAsNull(name);
	}

	public void setName(String name) {
		this.name = super.setWorkaroundOracleEmptyStringAsNull(name);
	}

	public CodeListType getType() {
		return type;
	}

	public void setType(CodeListType type) {
		this.type = type;
	}

	public List<CodeListItem> getCodeListItemList() {
		return codeListItemList;
	}

	public void setCodeListItemList(List<CodeListItem> codeListItemList) {
		this.codeListItemList = codeListItemList;
	}

	@Override
	public String toString() {
		return "CodeList [name=" + super.getWorkaroundOracleEmptyStringAsNull(name) + ", type=" + type + "]";
	}
}
