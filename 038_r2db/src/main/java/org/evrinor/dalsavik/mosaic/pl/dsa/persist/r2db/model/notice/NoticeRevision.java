/*
 * Maps the notice_revision table, which holds an optional description and an optional numeric
 * revision and is referenced by each Notice. Only the description has accessors here, and they
 * pass it through the inherited empty-string helpers.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.notice;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreGeneric;

@Entity
@Table(name = "notice_revision")
public class NoticeRevision extends DStoreGeneric implements Serializable
{
	private static final long serialVersionUID = -1007538122503476110L;
	/**
	 * Matches the join column name that Notice declares for its revision link.
	 */
	public static final String COLUMN_FK_NOTICE_REVISION_ID = "fk_notice_revision_id";

	@Column(name = "description", nullable = true)
	private String description;

	@Column(name = "revision", nullable = true)
	private Long revision;

	/**
	 * Despite its name, this reads the description column, not a separate name field.
	 */
	public String getName()
	{
		return getWorkaroundOracleEmptyStringAsNull(description);
	}

	public void setName(String description)
	{
		this.description = setWorkaroundOracleEmptyStringAsNull(description);
	}

	@Override
	public String toString()
	{
		// Prints only the description, not the revision number.
		return "NoticeRevision [description=" + getWorkaroundOracleEmptyStringAsNull(description) + "]";
	}

	@Override
	public String toShortString()
	{
		return this.toString();
	}
}
