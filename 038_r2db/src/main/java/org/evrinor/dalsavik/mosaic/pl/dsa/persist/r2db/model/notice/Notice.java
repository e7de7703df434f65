/*
 * Maps one row of the notice table: a text body stored as a large object, plus required links to a
 * NoticeGroup and a NoticeRevision. The text passes through the inherited empty-string helpers on
 * every write and read. Both links must be set before the first save because their join columns
 * are not null. Persisting or merging a Notice also cascades to its group and revision.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.notice;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model.DStoreGeneric;

@Entity
@Table(name = "notice")
public class Notice extends DStoreGeneric implements Serializable
{
	private static final long serialVersionUID = 58267215167244529L;

	@Lob
	@Column(name = "notice", nullable = true)
	private String notice;
	
	/**
	 * Persist, merge and refresh cascade to the group; the join column is not null, so a
	 * Notice needs a group before it is saved.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH }, fetch = FetchType.LAZY)
	@JoinColumn(name = "fk_notice_group_id", nullable = false)
	private NoticeGroup noticeGroup;

	/**
	 * Uses the same cascade and lazy loading as the group link. Its join column is also not null,
	 * so a revision must be set before the first save.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH }, fetch = FetchType.LAZY)
	@JoinColumn(name = "fk_notice_revision_id", nullable = false)
	private NoticeRevision noticeRevision;

	/**
	 * Reads go through the inherited helper that pairs with the one in setNotice, so callers see
	 * the value in the same form it was written.
	 */
	public String getNotice()
	{
		return getWorkaroundOracleEmptyStringAsNull(notice);
	}

	/**
	 * Every write goes through the inherited helper, so the stored column value is the helper's
	 * result, not the raw argument.
	 */
	public void setNotice(String name)
	{
		this.notice = setWorkaroundOracleEmptyStringAsNull(name);
	}

	public NoticeGroup getNoticeGroup()
	{
		return noticeGroup;
	}

	public void setNoticeGroup(NoticeGroup noticeGroup)
	{
		this.noticeGroup = noticeGroup;
	}

	public NoticeRevision getNoticeRevision()
	{
		return noticeRevision;
	}

	public void setNoticeRevision(NoticeRevision noticeRevision)
	{
		this.noticeRevision = noticeRevision;
	}

	@Override
	public String toString()
	{
		// Prints the group but not the revision. Because the group is fetched lazily, building
		// this string may load the group from the database.
		return "Notice [notice=" + getWorkaroundOracleEmptyStringAsNull(notice) + ", noticeGroup=" + noticeGroup + "]";
	}

	@Override
	public String toShortString()
	{
		return this.toString();
	}
}
