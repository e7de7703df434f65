/*
 * Holds one alias entry as four text values, alias, context, value and a comment, each set and
 * read through its own accessor, with nothing checking or linking them.
 */
package org.dalsavik.commons.alias.model;

import java.io.Serializable;

/**
 * An alias entry: the value stored for an alias within its context.
 */
public class Alias implements Serializable {

	private static final long serialVersionUID = 1L;

	private String alias;
	private String aliasContext;
	private String value;
	private String comment;

	public Alias() {
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAliasContext() {
		return aliasContext;
	}

	public void setAliasContext(String aliasContext) {
		this.aliasContext = aliasContext;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
