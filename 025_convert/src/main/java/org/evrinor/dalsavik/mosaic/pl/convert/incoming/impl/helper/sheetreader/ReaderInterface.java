package org.evrinor.dalsavik.mosaic.pl.convert.incoming.impl.helper.sheetreader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

/**
 * Interface to read Excel from the File System or from an {@link InputStream}. The returned elements are {@link LinkedHashMap}s with all sheet
 * names as keys and all values in an {@link LinkedHashMap} with keys, which has the cell-title as key and value.
 */
public interface ReaderInterface
{
	/**
	 * Creates a Workbook from a File
	 * 
	 * @throws IOException
	 */
	public void setFile(File file) throws IOException;

	/**
	 * Create a Workbook from an InputStream
	 * 
	 * @throws IOException
	 */
	public void setInputStream(InputStream fileStream) throws IOException;

	/**
	 * Returned {@link LinkedHashMap} includes all sheets with the sheet-title (keys of map) and all values of the sheets in an Map with
	 * {@link Integer} row-number.
	 */
	public LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> workbookAsMap();
}
