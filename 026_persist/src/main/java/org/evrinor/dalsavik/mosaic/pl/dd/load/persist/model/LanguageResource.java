/*
 * Entity of language_resource holding a list of LanguageResourceItem rows, one text per language.
 */
package org.evrinor.dalsavik.mosaic.pl.dd.load.persist.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A text in several languages; its items are only stored with it.
 */
@Entity
@Table(name = "language_resource")
public class LanguageResource extends GenericModel implements Serializable {
	private static final long serialVersionUID = -3946101837327406180L;

	/**
	 * The foreign key fk_language_resource_id lies in language_resource_item; with cascade ALL
	 * every item is persisted, merged and removed with its resource, and orphanRemoval deletes an
	 * item that is dropped from the list.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "fk_language_resource_id")
	private List<LanguageResourceItem> languageTextList = new ArrayList<LanguageResourceItem>();

	public List<LanguageResourceItem> getLanguageTextList() {
		return languageTextList;
	}

	public void setLanguageTextList(List<LanguageResourceItem> languageTextList) {
		this.languageTextList = languageTextList;
	}

	@Override
	public String toString() {
		return "LanguageResource [languageTextList=" + languageTextList + "]";
	}
}
