/*
 * Checks that RunConverter reads a dictionary XML file and a workbook from an inbox and writes
 * each one as a tree to a text file. Two converter entries share the inbox and choose their files
 * through a file include pattern. Each one passes Cli parameters with a stream input type and a
 * tree output file. The test then looks for an expected name in each tree and for the workbook
 * among the files moved to the done target.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.converter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * RunConverter: a dictionary XML file and a workbook dropped into the inbox are read by Cli from
 * the route's body and written as trees.
 */
public class RunConverterTest {

	/**
	 * Writes each inner array as one row, cell by cell in order, with every cell holding a string
	 * value.
	 */
	static void sheet(XSSFWorkbook wb, String name, String[][] rows) {
		Sheet sheet = wb.createSheet(name);
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++)
				row.createCell(c).setCellValue(rows[r][c]);
		}
	}

	@Test
	public void xmlAndWorkbook(@TempDir Path dir) throws Exception {
		Path in = Files.createDirectories(dir.resolve("in"));
		// The path is resolved against the working directory, so the test expects to run from its
		// module directory.
		Files.copy(Path.of("../024_pl/example/dd.xml"), in.resolve("dd.xml"));
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(in.resolve("dd.xlsx"))) {
			// Each sheet's first row holds the column names; CodeList has only its header, and
			// only the element sheet holds one element, Pulse.
			sheet(wb, "ElementType", new String[][] { { "element_type_name", "category", "langtext[eng]" }, { "item", "ITEM", "Item" } });
			sheet(wb, "CodeList", new String[][] { { "code_list_name", "code_list_type", "coded_value", "rank", "langtext[eng]" } });
			sheet(wb, "Elemente", new String[][] { { "element_name", "parent_element_name", "order_id", "element_type_name", "langtext[eng]" },
					{ "Pulse", "", "1", "item", "Pulse" } });
			wb.write(out);
		}
		Path props = dir.resolve("converter.properties");
		// Each doubled backslash in the Java string is read back as one backslash by the
		// properties loader, so the patterns are .*\.xml and .*\.xlsx. Files that were handled go
		// to converter.default.to, the done directory.
		Files.writeString(props, String.join("\n", "include=defaultCli.properties", "exception.enabled=", "exception.default.to=file:" + dir + "/err",
				"converter.enabled=xml,sheet", "converter.default.to=file:" + dir + "/done", "converter.xml.assembly=file:" + in + "?include=.*\\\\.xml",
				"converter.xml.parameter=-i xmlstream -o tree " + dir + "/xml.txt", "converter.sheet.assembly=file:" + in + "?include=.*\\\\.xlsx",
				"converter.sheet.parameter=-i sheetstream -o tree " + dir + "/sheet.txt"));

		RunConverter.main(props.toString(), "-di", "3");

		// The XML tree holds an element from dd.xml.
		assertTrue(Files.readString(dir.resolve("xml.txt")).contains("Sex(E.3)"));
		assertTrue(Files.readString(dir.resolve("sheet.txt")).contains("Pulse"));
		// The workbook was moved to the common done target.
		assertTrue(Files.exists(dir.resolve("done/dd.xlsx")));
	}
}
