/*
 * Builds the SPSS command syntax that reads a delimited text file: a GET DATA block, the variable
 * list with formats, variable labels, value labels and missing values. Variables, labels, code
 * lists and missing lists live in insertion-ordered maps keyed by variable name, and setField
 * fills all four at once. Each setter raises change flags only when it brings a new name or a
 * different value. generateContent assembles the sections in a fixed order and clears only the
 * general changed flag.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class AbstractSpss {
	/**
	 * These are the subcommand keywords written into the GET DATA block.
	 */
	public final static String NAME_TYPE = "TYPE";
	public final static String NAME_FILE = "FILE";
	public final static String NAME_DELCASE = "DELCASE";
	public final static String NAME_DELIMITERS = "DELIMITERS";
	public final static String NAME_ARRANGEMENT = "ARRANGEMENT";
	public final static String NAME_FIRSTCASE = "FIRSTCASE";
	public final static String NAME_IMPORTCASE = "IMPORTCASE";
	public final static String NAME_VARIABLES = "VARIABLES";
	public final static String NAME_VARIABLE_LABELS = "VARIABLE LABELS";
	public final static String NAME_VALUE_LABELS = "VALUE LABELS";
	public final static String NAME_MISSING_VALUE = "MISSING VALUES";

	public final static String EXECUTE = "EXECUTE";
	public final static String NEW_LINE = "\n";
	public final static String END_CMD = ".";
	public final static String BREAK_CMD = "/";
	public final static String INDENT = "  ";
	/**
	 * Written in place of a null label.
	 */
	public final static String MISSING_VALUE = "<NULL>";

	/**
	 * Optional text blocks placed before their sections; a null notice is left out of the output.
	 */
	private String fileNotice = null;
	private String labelNotice = null;
	private String valueNotice = null;
	/**
	 * Re-putting an existing key keeps its first position, so variable order in the output stays
	 * stable across updates.
	 */
	private Map<String, String> variables = new LinkedHashMap<String, String>();
	private Map<String, String> labels = new LinkedHashMap<String, String>();
	private Map<String, Map<String, String>> codeLists = new LinkedHashMap<String, Map<String, String>>();
	private Map<String, List<String>> missingLists = new LinkedHashMap<String, List<String>>();
	private String fileName = null;
	private String delimiter = null;
	/**
	 * changed marks any change, changedType marks a changed type, label, code list or missing
	 * list, and changedColumn marks only a newly added variable.
	 */
	private boolean changed = false;
	private boolean changedType = false;
	private boolean changedColumn = false;

	public String getFileNotice() {
		return fileNotice;
	}

	/**
	 * Each line starts with "*", which SPSS syntax treats as a comment.
	 */
	public void setDefaultFileNotice() {
		fileNotice = "";
		fileNotice += "* NOTE: If you have put this file in a different folder \n";
		fileNotice += "* from the associated data file, you will have to change the FILE \n";
		fileNotice += "* location on the line below to point to the physical location of your data file.";
	}

	public void setFileNotice(String fileNotice) {
		this.fileNotice = fileNotice;
	}

	public String getLabelNotice() {
		return labelNotice;
	}

	public void setLabelNotice(String labelNotice) {
		this.labelNotice = labelNotice;
	}

	public String getValueNotice() {
		return valueNotice;
	}

	public void setValueNotice(String valueNotice) {
		this.valueNotice = valueNotice;
	}

	/**
	 * @return the variables
	 */
	public Map<String, String> getVariables() {
		return variables;
	}

	/**
	 * @param variables the variables to set
	 */
	public void setVariables(Map<String, String> variables) {
		this.variables = variables;
	}

	/**
	 * A new name sets all three flags, and a different type sets changed and changedType. Putting
	 * the same type again sets no flag.
	 */
	public void setVariable(String variableName, String variableType) {
		if (!getVariables().containsKey(variableName)) {
			this.changed = true;
			this.changedType = true;
			this.changedColumn = true;
		} else if (!getVariables().get(variableName).equals(variableType)) {
			this.changed = true;
			this.changedType = true;
		}
		this.variables.put(variableName, variableType);
	}

	/**
	 * @return the labels
	 */
	public Map<String, String> getLabels() {
		return labels;
	}

	/**
	 * @param labels the labels to set
	 */
	public void setLabels(Map<String, String> labels) {
		this.labels = labels;
	}

	public void setLabel(String variableName, String variableLable) {
		if (getLabels().containsKey(variableName)) {
			String oldLable = getLabels().get(variableName);
			// The comparison is null-aware: text to null, null to text or text to other text
			// counts as a change, while null to null does not.
			if ((oldLable != null && !oldLable.equals(variableLable)) || (variableLable != null && !variableLable.equals(oldLable))) {
				this.changed = true;
				this.changedType = true;
			}
		} else {
			this.changed = true;
			this.changedType = true;
		}
		this.labels.put(variableName, variableLable);
	}

	/**
	 * @return the codeLists
	 */
	public Map<String, Map<String, String>> getCodeLists() {
		return codeLists;
	}

	/**
	 * @param codeLists the codeLists to set
	 */
	public void setCodeLists(Map<String, Map<String, String>> codeLists) {
		this.codeLists = codeLists;
	}

	public void setCodeList(String variableName, Map<String, String> codeList) {
		// A null or empty code list is ignored, so an existing entry is never removed here.
		if (codeList != null && codeList.size() > 0) {
			if (!getCodeLists().containsKey(variableName) || getCodeLists().get(variableName) == null || !getCodeLists().get(variableName).equals(codeList)) {
				this.changed = true;
				this.changedType = true;
			}
			this.codeLists.put(variableName, codeList);
		}
	}

	/**
	 * @return the missingLists
	 */
	public Map<String, List<String>> getMissingLists() {
		return missingLists;
	}

	/**
	 * @param missingLists the missingLists to set
	 */
	public void setMissingLists(Map<String, List<String>> missingLists) {
		this.missingLists = missingLists;
	}

	public void setMissingList(String variableName, List<String> missingList) {
		// A null or empty list is ignored. Lists compare with equals, so the same codes in a
		// different order count as a change.
		if (missingList != null && missingList.size() > 0) {
			if (!getMissingLists().containsKey(variableName) || getMissingLists().get(variableName) == null || !getMissingLists().get(variableName).equals(missingList)) {
				this.changed = true;
				this.changedType = true;
			}
			this.missingLists.put(variableName, missingList);
		}
	}

	/**
	 * The type goes in first, so a new variable sets changedColumn before the other setters add
	 * their flags.
	 */
	public void setField(String variableName, String variableType, String variableLable, Map<String, String> codeList, List<String> missingList) {
		setVariable(variableName, variableType);
		setLabel(variableName, variableLable);
		setCodeList(variableName, codeList);
		setMissingList(variableName, missingList);
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * @param delimiter the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * @return the changed
	 */
	public boolean isChanged() {
		return changed;
	}

	/**
	 * The no-argument setters can only raise a flag; clearing one needs the boolean setter.
	 */
	public void setChanged() {
		this.changed = true;
	}

	/**
	 * @param changed the changed to set
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * @return the changedType
	 */
	public boolean isChangedType() {
		return changedType;
	}

	public void setChangedType() {
		this.changedType = true;
	}

	/**
	 * @param changedType the changedType to set
	 */
	public void setChangedType(boolean changedType) {
		this.changedType = changedType;
	}

	/**
	 * @return the changedColumn
	 */
	public boolean isChangedColumn() {
		return changedColumn;
	}

	public void setChangedColumn() {
		this.changedColumn = true;
	}

	/**
	 * @param changedColumn the changedColumn to set
	 */
	public void setChangedColumn(boolean changedColumn) {
		this.changedColumn = changedColumn;
	}

	/**
	 * Generates the content of the Spss-file out of the config.
	 *
	 * @return String
	 */
	public String generateContent() {
		// Only changed is reset; changedType and changedColumn stay as they were for the caller to
		// inspect.
		this.changed = false;
		String content = getFileNotice() == null ? "" : getFileNotice() + NEW_LINE + NEW_LINE;
		content += generateContentConfig();
		content += generateContentVariables();
		content += generateContentLabels();
		content += generateContentCodeLists();
		content += generateContentMissingLists();
		return content;
	}

	/**
	 * Generate the Spss-configuration content.
	 *
	 * @return String
	 */
	private String generateContentConfig() {
		String content = "GET DATA" + NEW_LINE;
		content += INDENT + BREAK_CMD + NAME_TYPE + " = TXT" + NEW_LINE;
		content += INDENT + BREAK_CMD + NAME_FILE + " = '" + getFileName() + "'" + NEW_LINE;
		content += INDENT + BREAK_CMD + NAME_DELCASE + " = LINE" + NEW_LINE;
		content += INDENT + BREAK_CMD + NAME_DELIMITERS + " = '" + getDelimiter() + "'" + NEW_LINE;
		content += INDENT + BREAK_CMD + NAME_ARRANGEMENT + " = DELIMITED" + NEW_LINE;
		// FIRSTCASE = 2 makes SPSS skip the header line of the data file.
		content += INDENT + BREAK_CMD + NAME_FIRSTCASE + " = 2" + NEW_LINE;
		content += INDENT + BREAK_CMD + NAME_IMPORTCASE + " = ALL" + NEW_LINE;
		// add the variables
		content += INDENT + BREAK_CMD + NAME_VARIABLES + " =" + NEW_LINE;
		return content;
	}

	/**
	 * Generate the Spss-variables content.
	 *
	 * @return String
	 */
	private String generateContentVariables() {
		String content = "";
		for (Map.Entry<String, String> item : getVariables().entrySet()) {
			// Each variable gives a line such as "    STUDY_ID A20".
			content += INDENT + INDENT + item.getKey() + " " + item.getValue() + NEW_LINE;
		}
		content += END_CMD + NEW_LINE + NEW_LINE;
		return content;
	}

	/**
	 * Generate the Spss-variable-labels content.
	 *
	 * @return String
	 */
	private String generateContentLabels() {
		String content = getLabelNotice() == null ? "" : getLabelNotice() + NEW_LINE;
		content += NAME_VARIABLE_LABELS + NEW_LINE;
		for (Map.Entry<String, String> item : getLabels().entrySet()) {
			// Single quotes are doubled for SPSS, so it's becomes 'it''s'. A null label is written
			// as '<NULL>'.
			content += INDENT + item.getKey() + " '" + (item.getValue() == null ? MISSING_VALUE : item.getValue().replace("'", "''")) + "' " + NEW_LINE;
		}
		content += END_CMD + NEW_LINE;
		return content;
	}

	/**
	 * Generate the Spss-value-labels content.
	 *
	 * @return String
	 */
	private String generateContentCodeLists() {
		String content = getValueNotice() == null ? "" : getValueNotice();
		for (Map.Entry<String, Map<String, String>> itemGroup : getCodeLists().entrySet()) {
			// Each code list becomes one command: VALUE LABELS name 'code' 'label' … followed by
			// ".".
			content += NEW_LINE + NAME_VALUE_LABELS + " " + itemGroup.getKey();
			for (Map.Entry<String, String> item : itemGroup.getValue().entrySet()) {
				content += " '" + item.getKey() + "' '" + (item.getValue() == null ? MISSING_VALUE : item.getValue()) + "'";
			}
			content += END_CMD;
		}
		content += NEW_LINE;
		return content;
	}

	/**
	 * Generate the Spss-missing-values content.
	 *
	 * @return String
	 */
	private String generateContentMissingLists() {
		String content = "";
		for (Map.Entry<String, List<String>> itemGroup : getMissingLists().entrySet()) {
			// Duplicates are dropped in first-seen order; for example, 99901, 99902, 99901 gives
			// MISSING VALUES x ('99901','99902').
			content += NEW_LINE + NAME_MISSING_VALUE + " " + itemGroup.getKey() + " ('" + String.join("','", itemGroup.getValue().stream().distinct().collect(Collectors.toList())) + "')" + END_CMD;
		}
		content += NEW_LINE + NEW_LINE;
		return content;
	}
}
