/*
 * Keeps five fixed static column names apart from the value column names held in the inherited
 * columnNames list. getColumnNames joins both with the static names first, setColumnNames removes
 * any static names from the list it is given, and addValueColumnName appends one name unless it is
 * already present. The list of read values is handed out directly, so callers fill it in place.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;

/**
 * Implementation of ep. {@link AbstractData} to strip all static columns
 * and provides him as static and extra columns.
 * 
 */
public class SimpleData extends AbstractData {
	public static final String COLUMN_STUDY_ID = "STUDY_ID";
	public static final String COLUMN_DATE_TIME = "OBSERVATIO_DATETIME";
	public static final String COLUMN_PATIENT_ID = "PATIENT_ID";
	public static final String COLUMN_PATIENT_GENDER = "PATIENT_GENDER";
	public static final String COLUMN_PATIENT_BIRTHDAY = "PATIENT_BIRTHDAY";

	private List<String> readedValues = new ArrayList<String>();

	protected List<String> staticColumnNames = Arrays.asList(COLUMN_STUDY_ID, COLUMN_DATE_TIME, COLUMN_PATIENT_ID, COLUMN_PATIENT_GENDER, COLUMN_PATIENT_BIRTHDAY);

	public void addValueColumnName(String columnName) {
		if (!columnNames.contains(columnName)) {
			columnNames.add(columnName);
		}
	}

	@Override
	public List<String> getColumnNames() {
		// A new list is built on each call, so changes to the result leave the stored names
		// untouched.
		ArrayList<String> allColumnNames = new ArrayList<String>();
		allColumnNames.addAll(staticColumnNames);
		allColumnNames.addAll(columnNames);
		return allColumnNames;
	}

	@Override
	public void setColumnNames(List<String> allColumnNames) throws DSAException {
		// Unlike addValueColumnName, this keeps duplicate names from the input, and it replaces
		// all value names set earlier.
		columnNames = new ArrayList<String>();
		for (String columnName : allColumnNames) {
			if (!staticColumnNames.contains(columnName)) {
				columnNames.add(columnName);
			}
		}
	}

	public List<String> getReadedValues() {
		return readedValues;
	}
}
