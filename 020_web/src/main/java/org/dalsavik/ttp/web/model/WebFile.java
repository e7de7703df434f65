/*
 * Holds one uploaded CSV table for a web page. onUpload detects the file's charset with ICU's
 * CharsetDetector, then onParseUpload reads the text into rows and generated column names,
 * optionally taking the first row as the header. onDownload writes the current columns and rows
 * back as semicolon-separated CSV in UTF-16LE, ready for streaming. A map from names to column
 * indexes tracks selected columns. onNewUpload resets the state, and both constructors run it.
 * Parsing needs uploadFile and uploadEncoding set first.
 */
package org.dalsavik.ttp.web.model;

import com.ibm.icu.text.CharsetDetector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.dalsavik.ttp.web.controller.AbstractBean;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.file.UploadedFile;
import org.primefaces.util.Callbacks;

public class WebFile extends AbstractBean implements Serializable {

	private static final long serialVersionUID = 4898392772467560112L;

	/**
	 * Transient, so after deserialization this is null until the next upload.
	 */
	private transient UploadedFile uploadFile;
	private String uploadEncoding;
	private boolean containsHeader;
	private static final String SELECTED = "SELECTED";
	private final String selectedColumnName;
	/**
	 * Maps a selection name to a column index; setSelectedColumnForName keeps at most one name per
	 * index.
	 */
	private final Map<String, Integer> selectedColumn = new HashMap<>();

	private boolean processed;
	private DefaultStreamedContent downloadFile;
	private final String tool;

	private List<List<String>> elements;
	private List<String> columns;
	private List<String> charsets;
	/**
	 * Neither onNewUpload nor initParseResultTable resets this, so a delimiter read from an
	 * earlier file's sep line stays in use for later ones.
	 */
	private String delimiter = ";";


	public WebFile(String tool) {
		this.tool = tool;
		this.selectedColumnName = SELECTED;
		onNewUpload();
	}

	public WebFile(String tool, String selectedColumnName) {
		this.tool = tool;
		this.selectedColumnName = selectedColumnName;
		onNewUpload();
	}

	public void onNewUpload() {
		uploadFile = null;
		selectedColumn.clear();
		selectedColumn.put(selectedColumnName, 0);
		processed = false;
		downloadFile = null;

		// Rebuilt on each new upload, so a charset added by onUpload does not linger. List.of is
		// immutable, which is why it is wrapped in an ArrayList that accepts add.
		charsets = new ArrayList<>(List.of(
			StandardCharsets.ISO_8859_1.name(),
			StandardCharsets.US_ASCII.name(),
			StandardCharsets.UTF_8.name(),
			StandardCharsets.UTF_16.name(),
			StandardCharsets.UTF_16BE.name(),
			StandardCharsets.UTF_16LE.name()
		));

		initParseResultTable();
	}

	public void onUpload(FileUploadEvent event) {
		uploadFile = event.getFile();
		CharsetDetector charsetDetector = new CharsetDetector();
		charsetDetector.setText(uploadFile.getContent());
		charsetDetector.enableInputFilter(true);
		try {
			// Charset.name gives the canonical name, so it can match the standard names already in
			// the list.
			uploadEncoding = Charset.forName(charsetDetector.detect().getName()).name();
			if (!getCharsets().contains(uploadEncoding)) {
				charsets.add(uploadEncoding);
			}
			onParseUpload();
		} catch (IOException | UncheckedIOException e) {
			// I/O failures while parsing are logged for the user and not rethrown.
			logMessage(getBundle().getString("ui.file.message.error.io") + e.getLocalizedMessage(), Severity.ERROR);
		}
	}

	public void onParseUpload() throws IOException {
		initParseResultTable();

		BufferedReader rd = createReader();

		String delimiterLine = rd.readLine();
		// A first line containing "sep" is treated as a delimiter declaration and skipped, so both
		// sep=, and sep="|" set the delimiter. If the pattern does not match, the line is still
		// skipped and the delimiter is unchanged.
		if (delimiterLine != null && delimiterLine.contains("sep")) {
			Pattern delimiterPattern = Pattern.compile("sep=\"?([^\"]+)\"?");
			Matcher matcher = delimiterPattern.matcher(delimiterLine);
			if (matcher.find())
				delimiter = matcher.group(1);
		} else {
			//If delimiter is not specified use default, but do not skip any line
			rd = createReader();
		}

		// Trimming strips whitespace around each cell before it is stored.
		CSVFormat csvFormat = CSVFormat.Builder.create().setDelimiter(delimiter).setTrim(true).build();

		int columnSize = 0;
		for (CSVRecord record : csvFormat.parse(rd)) {
			List<String> row = new ArrayList<>();
			for (int i = 0; i < record.size(); i++) {
				String element = record.get(i);
				row.add(element);

				// Columns are added up to a non-empty cell at or beyond the current count, so
				// trailing empty cells, as in "a;b;", add none.
				while (StringUtils.isNotEmpty(element) && columnSize <= i) {
					columnSize++;
					// For the row "a;;c", at i=2 columnSize goes from 1 to 3, which adds names for
					// both the empty middle cell and c.
					addColumn(getBundle().getString("ui.table.column") + " " + columnSize);
				}
			}
			addRow(row);
		}

		// Header cells replace generated names only where a column already exists, so extra header
		// cells are ignored; the header row is then removed from the data.
		if (containsHeader && !elements.isEmpty()) {
			List<String> header = elements.get(0);
			for (int i = 0; i < header.size(); i++) {
				if (columns.size() > i) {
					columns.set(i, header.get(i));
				}
			}
			elements.remove(0);
		}

		// After every parse, the default selection points at the first column.
		setSelectedColumn(0);
	}

	// Builds the CSV download, encoded as UTF-16LE
	@SuppressWarnings("resource")
	public void onDownload(String action) {

		StringBuilder result = new StringBuilder();
		// The sep line lets onParseUpload read ";" back when this file is uploaded again.
		result.append("sep=;");
		result.append("\r\n");

		int i = 0;
		for (String column : getColumns()) {
			appendValue(result, column);
			// Separators go only between values, never after the last one.
			if (i < getColumns().size() - 1) {
				result.append(";");
			}
			i++;
		}
		result.append("\r\n");

		for (List<String> row : getElements()) {
			i = 0;
			for (String element : row) {
				appendValue(result, element);
				if (i < row.size() - 1) {
					result.append(";");
				}
				i++;
			}
			result.append("\r\n");
		}

		// The name is built as "<date> <upload name without .csv> <action> <tool>.csv", with the
		// date pattern taken from the English bundle.
		SimpleDateFormat sdf = new SimpleDateFormat(getCommonBundle("en").getString("ui.date.pattern.date"));
		String fileName = sdf.format(new Date());
		if (uploadFile != null) {
			fileName += " " + getUTF8String(uploadFile.getFileName()).replace(".csv", "");
		}
		fileName += " " + action;
		fileName += " " + tool;
		fileName += ".csv";

		// The intersection cast makes the lambda serializable, so this bean stays serializable
		// while holding downloadFile. Each stream request builds a new stream from the captured
		// text.
		this.downloadFile = DefaultStreamedContent.builder()
			.contentType("text/csv")
			.name(fileName)
			.contentEncoding(StandardCharsets.UTF_16LE.name())
			.stream((Callbacks.SerializableSupplier & Serializable) () -> new ByteArrayInputStream(result.toString().getBytes(StandardCharsets.UTF_16LE)))
			.build();
	}

	private void appendValue(StringBuilder sb, String value) {
		// Quoting keeps a value that contains the download's delimiter ";", a quote or a line
		// break in a single cell; inner quotes are doubled.
		if (value.contains(";") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
			sb.append("\"").append(value.replace("\"", "\"\"")).append("\"");
		} else {
			sb.append(value);
		}
	}

	public String getNameForSelectedColumn(Integer column) {
		// Reverse lookup: returns a name mapped to this index, or null. If several names share the
		// index, HashMap order decides which one is returned.
		for (Map.Entry<String, Integer> entry : selectedColumn.entrySet()) {
			if (Objects.equals(entry.getValue(), column))
				return entry.getKey();
		}
		return null;
	}

	@SuppressWarnings("unused")
	public Integer getSelectedColumnCSS() {
		return getSelectedColumnCSSForName(selectedColumnName);
	}

	@SuppressWarnings("unused")
	public Integer getSelectedColumnCSSForName(String name) {
		// Shifts the index by one, so column 0 gives 1; null stays null.
		return getSelectedColumnForName(name) != null ? getSelectedColumnForName(name) + 1 : null;
	}

	public void initParseResultTable() {
		elements = new ArrayList<>();
		columns = new ArrayList<>();
	}

	private BufferedReader createReader() throws UnsupportedEncodingException {
		// Decodes the whole content on every call, using uploadEncoding as the charset name. An
		// unknown name throws UnsupportedEncodingException.
		return new BufferedReader(new StringReader(new String(uploadFile.getContent(), uploadEncoding)));
	}

	public List<String> getCharsets() {
		return charsets;
	}

	public String getUploadFileName() {
		// Requires an upload to be present.
		return uploadFile.getFileName();
	}

	public UploadedFile getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(UploadedFile uploadFile) {
		this.uploadFile = uploadFile;
	}

	public String getUploadEncoding() {
		return uploadEncoding;
	}

	public void setUploadEncoding(String uploadEncoding) {
		this.uploadEncoding = uploadEncoding;
	}

	public boolean isContainsHeader() {
		return containsHeader;
	}

	public void setContainsHeader(boolean containsHeader) {
		this.containsHeader = containsHeader;
	}

	public Integer getSelectedColumn() {
		return selectedColumn.getOrDefault(selectedColumnName, null);
	}

	public void setSelectedColumn(Integer selectedColumn) {
		this.selectedColumn.put(selectedColumnName, selectedColumn);
	}

	public Integer getSelectedColumnForName(String name) {
		return selectedColumn.getOrDefault(name, null);
	}

	public void setSelectedColumnForName(String name, Integer selectedColumn) {
		// The name's old entry is dropped, then the first other entry holding the same index is
		// removed. For example, {A=2} followed by setting B to 2 leaves {B=2}.
		this.selectedColumn.remove(name);
		this.selectedColumn.values().remove(selectedColumn);
		this.selectedColumn.put(name, selectedColumn);
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(Boolean processed) {
		// A null argument fails when it is unboxed into the primitive field.
		this.processed = processed;
	}

	public DefaultStreamedContent getDownloadFile() {
		return downloadFile;
	}

	public void addRow(List<String> row) {
		// Appends to the current list, which initParseResultTable replaces at the start of every
		// parse.
		elements.add(row);
	}

	public void addColumn(String columnName) {
		columns.add(columnName);
	}

	public List<List<String>> getElements() {
		return elements;
	}

	public void setElements(List<List<String>> elements) {
		this.elements = elements;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public String getTool() {
		return tool;
	}
}
