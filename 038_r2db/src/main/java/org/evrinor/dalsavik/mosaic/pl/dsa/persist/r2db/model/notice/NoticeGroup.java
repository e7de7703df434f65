/*
 * Maps the notice_group table, which holds one optional name that each Notice row refers to by
 * foreign key. The name is read and written through the inherited empty-string helpers.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.notice;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreGeneric;

@Entity
@Table(name = "notice_group")
public class NoticeGroup extends DStoreGeneric implements Serializable
{
	private static final long serialVersionUID = -1714230559838639118L;
	/**
	 * Matches the join column name that Notice declares for its group link.
	 */
	public static final String COLUMN_FK_NOTICE_GROUP_ID = "fk_notice_group_id";
	
	@Column(name = "name", nullable = true)
	private String name;

	public String getName()
	{
		return getWorkaroundOracleEmptyStringAsNull(name);
	}

	public void setName(String name)
	{
		// Stores the inherited helper's result rather than the raw name, and getName applies the
		// matching read-side helper.
		this.name = setWorkaroundOracleEmptyStringAsNull(name);
	}

	@Override
	public String toString()
	{
		return "NoticeGroup [name=" + getWorkaroundOracleEmptyStringAsNull(name) + "]";
	}

	@Override
	public String toShortString()
	{
		return this.toString();
	}
}
