package org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model;

import java.util.HashMap;
import java.util.List;

import org.evrinor.dalsavik.mosaic.pl.dsa.DSAException;

/**
 * Rebuilds an old row under a new column layout, matching columns by name.
 */
public class RewriteData extends AbstractData {
	/**
	 * create the RewriteData object and reform the data values order to current columns order
	 * @param oldData
	 * @param oldColumnNames
	 * @param newColumnNames
	 * @throws DSAException
	 */
	public RewriteData(String[] oldData, List<String> oldColumnNames, List<String> newColumnNames) throws DSAException {
		values = new HashMap<Integer, String>();
		setColumnNames(newColumnNames);
		// generate the values for persisting
		for (String columnName : newColumnNames) {
			if (oldColumnNames.contains(columnName)) {
				// Example: old columns a,b with values 1,2 and new columns b,c,a give {0:"2",
				// 1:"", 2:"1"}. oldData needs an entry for every old column.
				values.put(newColumnNames.indexOf(columnName), oldData[oldColumnNames.indexOf(columnName)]);
			} else {
				values.put(newColumnNames.indexOf(columnName), "");
			}
		}
	}
}
