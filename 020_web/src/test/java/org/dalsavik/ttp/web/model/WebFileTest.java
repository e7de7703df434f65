package org.dalsavik.ttp.web.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.primefaces.model.file.NIOUploadedFile;

/**
 * CSV parsing of {@link WebFile}: the bundles are those 020_web ships, read without a FacesContext.
 */
class WebFileTest {

	@TempDir
	Path dir;

	private final WebFile file = new WebFile("test") {
		@Override
		protected ResourceBundle getBundle() {
			return ResourceBundle.getBundle("org.dalsavik.ttp.web.Messages");
		}

		@Override
		protected ResourceBundle getCommonBundle() {
			return ResourceBundle.getBundle("org.dalsavik.ttp.web.CommonMessages");
		}
	};

	private void upload(String name, byte[] content) throws IOException {
		final Path path = Files.write(dir.resolve(name), content);
		// what onUpload does once the charset is detected
		file.setUploadFile(new NIOUploadedFile(path, name, "text/csv", null, null));
		file.setUploadEncoding("UTF-8");
		file.onParseUpload();
	}

	@Test
	void sepLineSetsTheDelimiterAndIsNotARow() throws IOException {
		upload("a.csv", "sep=,\r\nname,age\r\nAnna,34\r\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(List.of(List.of("name", "age"), List.of("Anna", "34")), file.getElements());
		assertEquals(List.of("Column 1", "Column 2"), file.getColumns());
	}

	@Test
	void withoutSepLineTheFirstLineIsDataAndSemicolonSplits() throws IOException {
		upload("a.csv", "x;\" y ;z\";\r\n".getBytes(StandardCharsets.UTF_8));
		// values are trimmed, a quoted delimiter stays in the cell, the trailing empty cell adds no column
		assertEquals(List.of(List.of("x", "y ;z", "")), file.getElements());
		assertEquals(List.of("Column 1", "Column 2"), file.getColumns());
	}

	@Test
	void headerRenamesExistingColumnsAndIsRemoved() throws IOException {
		file.setContainsHeader(true);
		upload("a.csv", "name;age;extra\r\nAnna;34\r\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(List.of("name", "age", "extra"), file.getColumns());
		assertEquals(List.of(List.of("Anna", "34")), file.getElements());

		upload("b.csv", "name;age;extra\r\n".getBytes(StandardCharsets.UTF_8));
		// header cells beyond the columns of the data are dropped with the header row
		assertEquals(List.of("name", "age", "extra"), file.getColumns());
		assertEquals(List.of(), file.getElements());
	}

	@Test
	void downloadIsUtf16WithSepLineAndQuotedDelimiters() throws IOException {
		// the download's cells are quoted on its own delimiter ";", not on the upload's ","
		upload("people.csv", "sep=,\r\nname,city\r\nAnna,\"Oslo; Norway\"\r\n".getBytes(StandardCharsets.UTF_8));
		file.onDownload("export");
		assertEquals("text/csv", file.getDownloadFile().getContentType());
		try (InputStream in = file.getDownloadFile().getStream().get()) {
			assertEquals("sep=;\r\nColumn 1;Column 2\r\nname;city\r\nAnna;\"Oslo; Norway\"\r\n",
					new String(in.readAllBytes(), StandardCharsets.UTF_16LE));
		}
		assertEquals(true, file.getDownloadFile().getName().endsWith(" people export test.csv"));
	}
}
