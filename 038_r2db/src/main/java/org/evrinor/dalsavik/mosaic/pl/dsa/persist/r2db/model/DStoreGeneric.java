/*
 * Base mapping for the persisted model classes: a table-generated id, a version column for
 * optimistic locking, and entry and update timestamps filled in by JPA lifecycle callbacks. equals
 * and hashCode compare ids. A pair of static helpers maps an empty string to a single space on the
 * way in and back on the way out. The toStyledString family renders an object as an indented tree:
 * subclasses put their own fields into the map first, then this class appends the base fields and
 * formats each entry through styledProperty.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.r2db.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

@MappedSuperclass
abstract public class DStoreGeneric implements Serializable
{
	/**
	 * Ids come from the generator table named tab; allocationSize 100 lets the provider hand out a
	 * block of 100 ids per access to that table.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "tab")
	@TableGenerator(name = "tab", allocationSize = 100)
	@Column(name = "id", nullable = false)
	private Long	id;

	/**
	 * The provider increments this on each update, and an update from a stale copy fails instead
	 * of overwriting newer data.
	 */
	@Version
	@Column(name = "persist_version", nullable = false)
	private long	persistVersion;

	@Column(name = "entry_time", nullable = false)
	private Timestamp	entryTime;

	@Column(name = "update_time", nullable = true)
	private Timestamp	updateTime;

	/**
	 * Transient for both JPA and Java serialization, so it is neither a column nor written out.
	 */
	@Transient
	private transient Logger	logger = Logger.getLogger(getClass().getName());

	/**
	 * Transient fields come back null after deserialization, so this rebuilds the logger that the
	 * lifecycle callbacks use.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		logger = Logger.getLogger(getClass().getName());
	}

	public Long getId()
	{
		return id;
	}

	protected void setId(Long id)
	{
		this.id = id;
	}

	public Timestamp getEntryTime()
	{
		return entryTime;
	}

	private void setEntryTime(Timestamp entryTime)
	{
		this.entryTime = entryTime;
	}

	/**
	 * Private and called only from onPrePersist, so entryTime is set by the persist callback and
	 * not by callers.
	 */
	private void setEntryTime()
	{
		setEntryTime(new Timestamp(System.currentTimeMillis()));
	}

	public Timestamp getUpdateTime()
	{
		return updateTime;
	}

	private void setUpdateTime(Timestamp updateTime)
	{
		this.updateTime = updateTime;
	}

	private void setUpdateTime()
	{
		setUpdateTime(new Timestamp(System.currentTimeMillis()));
	}

	public long getPersistVersion()
	{
		return persistVersion;
	}

	/**
	 * Runs before the insert and fills the non-null entry_time column.
	 */
	@PrePersist
	public void onPrePersist()
	{
		setEntryTime();
		logger.debug("onPrePersist: " + this.getClass());
	}

	/**
	 * Runs before each update; update_time stays null until the first update.
	 */
	@PreUpdate
	public void onPreUpdate()
	{
		setUpdateTime();
		logger.debug("onPreUpdate: " + this.getClass());
	}

	/**
	 * Reverses the setter mapping: " " becomes "", while null and other values pass through. A
	 * value that really was a single space also reads back as "".
	 */
	public static String getWorkaroundOracleEmptyStringAsNull(String value)
	{
		if (value == null)
			return value;
		if (value.equals(" "))
			return "";
		return value;
	}

	/**
	 * Stores "" as " " and leaves null as null. Example: setIdentifier("") stores " ", and
	 * getIdentifier() then returns "".
	 */
	public static String setWorkaroundOracleEmptyStringAsNull(String value)
	{
		if (value == null)
			return value;
		if (value.equals(""))
			return " ";
		return value;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "id=" + id + ", persistVersion=" + persistVersion + ", entryTime=" + entryTime + ", updateTime=" + updateTime;
	}

	public String toShortString()
	{
		return "id=" + id;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DStoreGeneric obs_gen = (DStoreGeneric) o;

		// Instances are equal when they are of the exact same class and have equal ids; two
		// unsaved instances, both with a null id, also compare equal.
		return id != null ? id.equals(obs_gen.id) : obs_gen.id == null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Returns 0 for an unsaved instance; the value changes once the id is assigned.
		return id != null ? id.hashCode() : 0;
	}

	// show tree.class> <attribute> : <class or value> ...
	public String toStyledString()
	{
		return toStyledString(0);
	}

	public String toStyledString(Integer pos)
	{
		Map<String, Object> valueMap = new LinkedHashMap<String, Object>();
		return toStyledString(valueMap, pos);
	}

	// show tree.class> <attribute> : <class or value> ...
	public String toStyledString(Map<String, Object> valueMap, Integer pos)
	{
		// Base fields are added after whatever the subclass put in first, and the LinkedHashMap
		// keeps that order in the output.
		valueMap.put("id", id);
		valueMap.put("persistVersion", persistVersion);
		valueMap.put("entryTime", entryTime);
		valueMap.put("updateTime", updateTime);
		String result = styledObject(pos);
		for (Map.Entry<String, Object> entry : valueMap.entrySet())
			result += styledProperty(pos, entry.getKey(), entry.getValue());

		// The closing bracket is indented two spaces per level, matching the level of the header.
		return result + StringUtils.repeat("  ", pos) + "]";
	}

	public String toStyledString(Map<String, Object> values)
	{
		return toStyledString(values, 0);
	}

	public String styledObject(Integer pos)
	{
		return styledObject(pos, this);
	}

	public String styledObject(Integer pos, Object object)
	{
		// Produces a header such as "DStoreEntity@1b6d3586 [" followed by the platform line
		// separator.
		return object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object)) + " [" + System.getProperty("line.separator");
	}

	public String styledProperty(Integer pos, String name, Object object)
	{
		// DTO values render themselves one level deeper instead of going through toString.
		if(object instanceof ObservationGenericDTO)
		{
			return StringUtils.repeat("  ", pos + 1) + name + (name.length()>0?" = ":"") +((ObservationGenericDTO)object).toStyledString(pos + 1) + System.getProperty("line.separator");
		}
		else if(object instanceof List<?>)
		{
			String result = StringUtils.repeat("  ", pos + 1) + name + " = " +	styledObject(pos, object);
			if(((List<?>)object).isEmpty())
				return result + StringUtils.repeat("  ", pos + 1) + "]" + System.getProperty("line.separator");
			for(Object item: (List<?>)object)
				result += styledProperty(pos + 1, "", item) + StringUtils.repeat("  ", pos + 1) + "], [" + System.getProperty("line.separator");
			// Each list item is followed by an indented "], [" line; cutting three characters plus
			// the separator off the end turns the last one into "]". Example: two items give item,
			// "], [", item, "]".
			return result.substring(0, result.length()-3-System.getProperty("line.separator").length())+System.getProperty("line.separator");
		}
		else
		return StringUtils.repeat("  ", pos + 1) + name + " = " + object + System.getProperty("line.separator");
	}
}
