package org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.helper;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * One row of a CSV import: its line number and the values by column name, in column order.
 */
public class CsvImportRecordDTO implements Serializable
{
    private static final long serialVersionUID = 5218437190662014671L;

    private final long lineNumber;

    private final LinkedHashMap<String, String> values;

    public CsvImportRecordDTO(long lineNumber, LinkedHashMap<String, String> values)
    {
	this.lineNumber = lineNumber;
	this.values = values;
    }

    public long getLineNumber()
    {
	return lineNumber;
    }

    public LinkedHashMap<String, String> getValues()
    {
	return values;
    }

    @Override
    public String toString()
    {
	return "CsvImportRecordDTO [lineNumber=" + lineNumber + ", values=" + values + "]";
    }
}
