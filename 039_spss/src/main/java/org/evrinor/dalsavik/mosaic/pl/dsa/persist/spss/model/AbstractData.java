/*
 * Holds one data row: an ordered list of column names and values keyed by column position, plus
 * the SPSS metadata that describes them. Because values are keyed by index rather than name,
 * column order must stay stable once values are set. getValuesAsArray writes "" for any column
 * without a value.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;

public abstract class AbstractData {
	protected String fileName = null;
	protected List<String> columnNames = new ArrayList<String>();
	protected Map<Integer, String> values = new HashMap<Integer, String>();
	protected AbstractSpss metadata = null;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public String[] getColumnNamesAsArray() {
		return getColumnNames().toArray(new String[getColumnNames().size()]);
	}

	/**
	 * Returns -1 for a name that is not in the list.
	 */
	public Integer getIndexOfColumnName(String columnName) {
		return getColumnNames() == null ? null : getColumnNames().indexOf(columnName);
	}

	public void setColumnNames(List<String> columnNames) throws DSAException {
		// Stores the given list itself, so addColumnName later changes the caller's list as well.
		this.columnNames = columnNames;
	}

	public void addColumnName(String columnName) {
		if (!columnNames.contains(columnName)) {
			columnNames.add(columnName);
		}
	}

	public Map<Integer, String> getValues() {
		return values;
	}

	/**
	 * The array length equals the column count, and each index without a stored value gets "".
	 */
	public String[] getValuesAsArray() {
		List<String> columnNames = getColumnNames();
		String[] values = new String[columnNames.size()];
		for (String columnName : columnNames) {
			if (getValues().containsKey(columnNames.indexOf(columnName))) {
				values[columnNames.indexOf(columnName)] = getValue(columnNames.indexOf(columnName));
			} else {
				values[columnNames.indexOf(columnName)] = "";
			}
		}
		return values;
	}

	public String getValue(Integer index) {
		return values.get(index);
	}

	public void setValues(Map<Integer, String> values) {
		this.values = values;
	}

	public void setValue(Integer index, String value) {
		values.put(index, value);
	}

	public AbstractSpss getMetadata() {
		return metadata;
	}

	public void setMetadata(AbstractSpss metadata) {
		this.metadata = metadata;
	}
}
