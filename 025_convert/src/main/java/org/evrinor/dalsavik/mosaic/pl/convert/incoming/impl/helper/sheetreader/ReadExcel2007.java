package org.evrinor.dalsavik.mosaic.pl.convert.incoming.impl.helper.sheetreader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Read Excel2003 or Excel2007 and return elements in a {@link LinkedHashMap}. This map includes all sheets with the sheet-title (keys of
 * map) and all values of the sheets in an Map with {@link Integer} row-number.
 */
public class ReadExcel2007 implements ReaderInterface
{
	private Workbook work = null;

	@Override
	public void setFile(File file) throws IOException
	{
		// Names ending in neither extension leave the current workbook unchanged.
		if (file.getName().endsWith(".xlsx"))
		{
			// 2007
			work = new XSSFWorkbook(new FileInputStream(file));
		}
		else if (file.getName().endsWith(".xls"))
		{
			// 2003 +
			work = new HSSFWorkbook(new FileInputStream(file));
		}
	}

	/**
	 * Set the InputStream for the workbook, detecting the format from its header
	 */
	@Override
	public void setInputStream(InputStream fileStream) throws IOException
	{
		// Buffering adds mark/reset support, so the header check can peek at the first bytes and
		// the workbook still reads the stream from its start.
		BufferedInputStream bis = new BufferedInputStream(fileStream);
		if (POIXMLDocument.hasOOXMLHeader(bis))
		{
			// 2007
			work = new XSSFWorkbook(bis);
		}
		else
		{
			// 2003 +
			work = new HSSFWorkbook(bis);
		}
	}

	@Override
	public LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> workbookAsMap()
	{
		LinkedHashMap<String, LinkedHashMap<Integer, LinkedHashMap<String, String>>> map = new LinkedHashMap<>();
		for (int i = 0; i < work.getNumberOfSheets(); i++)
		{
			map.put(work.getSheetName(i), sheetAsMap(work.getSheetName(i)));
		}
		return map;
	}

	public LinkedHashMap<Integer, LinkedHashMap<String, String>> sheetAsMap(String sheetname)
	{
		Sheet sheet = work.getSheet(sheetname);
		LinkedHashMap<String, String> columns = null;
		LinkedHashMap<Integer, LinkedHashMap<String, String>> rows = new LinkedHashMap<>();

		for (Row row : sheet)
		{
			LinkedHashMap<String, String> cells = new LinkedHashMap<>();
			for (int i = 0; i < row.getLastCellNum(); i++)
			{
				// Header cells are still keyed by index ("0", "1", …), which is what the lookup
				// matches.
				String key = (columns != null && columns.containsKey("" + i)) ? columns.get("" + i) : "" + i;
				String value = null;
				if (row.getCell(i) != null)
				{
					switch (row.getCell(i).getCellType())
					{
						// Numeric cells become double text, e.g. 42 gives "42.0". Other cell types
						// give null.
						case Cell.CELL_TYPE_NUMERIC:
							value = "" + row.getCell(i).getNumericCellValue();
							break;
						case Cell.CELL_TYPE_STRING:
							value = row.getCell(i).getStringCellValue();
							break;
						case Cell.CELL_TYPE_BOOLEAN:
							value = "" + row.getCell(i).getBooleanCellValue();
							break;
					}
				}
				cells.put(key, value);
			}

			// the first row holds the column titles used as keys for all following rows
			if (columns == null)
			{
				columns = (LinkedHashMap<String, String>) cells.clone();
			}
			else
			{
				// The header row is dropped, so with titles in row 0 the data row 5 is stored
				// under key 4. Blank rows skipped by the iterator leave gaps.
				rows.put(row.getRowNum() - 1, cells);
			}
		}
		return rows;
	}
}
