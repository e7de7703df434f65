/*
 * Parses SPSS syntax text with regular expressions into the inherited variable, label, code-list
 * and missing-value maps. readFromContent runs readVariables first because value labels and
 * missing values are kept only for names already in the variables map. Each reader replaces its
 * map with a new LinkedHashMap, so entries keep the order of the text and earlier reads are
 * dropped.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.persist.spss.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of {@link AbstractSpss}
 * 
 */
public class SimpleSpss extends AbstractSpss {

	/**
	 * Matches one line of the form VALUE LABELS name pairs, ending in a full stop; the first token
	 * is the variable and the rest holds the pairs.
	 */
	private Pattern valueLabelsPattern = Pattern.compile("^ *VALUE LABELS +(?<var>[^ ]+) +(?<pares>.+)\\. *$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	/**
	 * Each side of a pair is either a quoted text, captured without quotes, or a run without
	 * spaces, so "1 'Male' 2 'Female'" gives 1 to Male and 2 to Female.
	 */
	private Pattern codeListParesPattern = Pattern.compile("(?<val>'(?<val2>[^']+)'|[^ ]+) +(?<dis>'(?<dis2>[^']+)'|[^ ]+)", Pattern.MULTILINE);
	private Pattern missingValuesPattern = Pattern.compile("^ *MISSING VALUES +(?<var>[^ ]+) +\\((?<mis>[^\\)]+)\\)\\. *$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	/**
	 * Items may be quoted and are separated by commas, so "9, 99, 9" yields 9, 99 and 9 again.
	 */
	private Pattern codeListPattern = Pattern.compile("(?<val>'(?<val2>[^']+)'|[^ ,]+),?", Pattern.MULTILINE);

	/**
	 * Creates an SPSS definition with the default file notice.
	 */
	public SimpleSpss() {
		setDefaultFileNotice();
	}

	/**
	 * Reads variables, labels, code lists and missing value lists from the
	 * given SPSS syntax content.
	 */
	public void readFromContent(String content) {
		readVariables(content);
		readLables(content);
		readCodeLists(content);
		readMissingLists(content);

		// freshly read content counts as unchanged
		setChanged(false);
		setChangedType(false);
		setChangedColumn(false);
	}

	private void readVariables(String content) {
		setVariables(new LinkedHashMap<String, String>());

		// The lazy match stops at the first full stop followed by a line feed, and the tokens
		// alternate between name and type: "VARIABLES = AGE F3 SEX A1.\n" gives AGE F3 and SEX A1,
		// and a trailing name without a type is dropped.
		Pattern pattern = Pattern.compile("VARIABLES *=([\\W\\w]*?)\\.\n", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			String variableName = null;
			for (String value : matcher.group(1).trim().split(" ")) {
				if (value.trim().length() != 0) {
					if (variableName == null) {
						variableName = value;
					} else {
						setVariable(variableName.trim(), value.trim());
						variableName = null;
					}
				}
			}
		}
	}

	private void readLables(String content) {
		setLabels(new LinkedHashMap<String, String>());

		Pattern pattern = Pattern.compile("VARIABLE LABELS *([\\W\\w]*?)\\.\n", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			String variableName = null;
			// The split removes the quotes and slashes: "AGE 'Age in years' /SEX 'Sex'" becomes
			// AGE, Age in years, SEX, Sex, which are then taken in pairs.
			for (String value : matcher.group(1).trim().split("( '|' *\\/?)")) {
				if (value.trim().length() != 0) {
					if (variableName == null) {
						variableName = value;
					} else {
						// The text <NULL> is stored as a null label.
						setLabel(variableName.trim(), value.trim().equals("<NULL>") ? null : value.trim());
						variableName = null;
					}
				}
			}
		}
	}

	private void readCodeLists(String content) {
		setCodeLists(new LinkedHashMap<String, Map<String, String>>());

		Matcher matcher = valueLabelsPattern.matcher(content);
		while (matcher.find()) {
			String codeListName = matcher.group("var");
			if (!getVariables().containsKey(codeListName)) {
				// no variable fits
				continue;
			}
			Map<String, String> codeList = new LinkedHashMap<String, String>();
			Matcher paresMatcher = codeListParesPattern.matcher(matcher.group("pares"));
			while (paresMatcher.find()) {
				String itemValue = paresMatcher.group("val2") != null ? paresMatcher.group("val2") : paresMatcher.group("val");
				String itemDiscription = paresMatcher.group("dis2") != null ? paresMatcher.group("dis2") : paresMatcher.group("dis");
				if (!itemValue.isEmpty() && !itemDiscription.isEmpty()) {
					// A value that appears twice keeps its last description.
					codeList.put(itemValue, itemDiscription.equals("<NULL>") ? null : itemDiscription);
				}
			}
			// A variable whose pairs all fail to match gets no entry at all.
			if (codeList.size() > 0) {
				setCodeList(codeListName, codeList);
			}
		}
	}

	private void readMissingLists(String content) {
		setMissingLists(new LinkedHashMap<String, List<String>>());

		Matcher matcher = missingValuesPattern.matcher(content);
		while (matcher.find()) {
			String missingName = matcher.group("var");
			if (!getVariables().containsKey(missingName)) {
				// no variable fits
				continue;
			}
			List<String> missingList = new ArrayList<String>();
			Matcher missingMatcher = codeListPattern.matcher(matcher.group("mis"));
			while (missingMatcher.find()) {
				String itemValue = missingMatcher.group("val2") != null ? missingMatcher.group("val2") : missingMatcher.group("val");
				// Repeated values are kept only once, so the 9, 99, 9 example stores 9 and 99.
				if (!itemValue.isEmpty() && !missingList.contains(itemValue)) {
					missingList.add(itemValue);
				}
			}
			if (missingList.size() > 0) {
				setMissingList(missingName, missingList);
			}
		}
	}
}
