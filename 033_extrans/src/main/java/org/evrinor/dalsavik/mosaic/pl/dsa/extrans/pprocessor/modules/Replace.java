/*
 * Rewrites a DTO field either by regex replacement or by assigning a constant. Before that, it
 * substitutes $name variables from the shared queue into the replacement and the pattern. The
 * special \N marker can target only null values or set a field to null.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

public class Replace extends ModuleAbstract {

	/*
	 * Modulname: replace
	 */

	public static final String PARAMETER_FIELD = "field";
	/**
	 * Required per call; a missing "replace" key throws before the field is touched.
	 */
	public static final String PARAMETER_REPLACEMENT = "replace";
	public static final String PARAMETER_PATTERN = "pattern";

	/**
	 * Group 1 keeps the leading dollar, matching the queue keys that SetVariable creates, e.g.
	 * "$pid".
	 */
	private Pattern varPattern = Pattern.compile("(\\$[0-9a-zA-Z]+)");
	
	public Replace() throws ModuleException {

	}

	@Override
	public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters)
			throws ModuleException {
		String field = getStringParameter(parameters, PARAMETER_FIELD, ModuleAbstract.VALUE_VALUE);
		String replace = getStringParameter(parameters, PARAMETER_REPLACEMENT);
		String pattern = getStringParameter(parameters, PARAMETER_PATTERN, null);
		String value = getStringValue(dto, field);

		// A \N pattern targets only null fields, so a non-null value returns the DTO unchanged.
		if(pattern != null && (pattern.equals(NULL_KEY) && value != null) ){
			return dto;
		}
		
		if(replace != null && replace.contains("$")){
			Matcher m = varPattern.matcher(replace);
			while (m.find()) {
				String varName = m.group(1);
				// Substituted only when the queue holds that name with a String result; unknown
				// names and null results stay literal in the text.
				if(queue.containsKey(varName) && queue.get(varName).getResult().get() instanceof String){
					replace = replace.replace(varName, (String) queue.get(varName).getResult().get());
				}
			}
		}
		
		if(pattern != null && pattern.contains("$")){
			Matcher m = varPattern.matcher(pattern);
			while (m.find()) {
				String varName = m.group(1);
				if(queue.containsKey(varName) && queue.get(varName).getResult().get() instanceof String){
					pattern = pattern.replace(varName, (String) queue.get(varName).getResult().get());
				}
			}
		}
		
		// With a regular pattern, replaceAll runs on a non-null value. With no pattern, or pattern \N and
		// a null value, the replacement becomes the value. A replacement of \N sets null.
		value = pattern != null && (!pattern.equals(NULL_KEY) || value != null) ? (value == null ? null : value.replaceAll(pattern, replace)) : 
				(replace.equals(NULL_KEY) ? null : replace);
		// E.g. value "a-b", pattern "-", replace "_" stores "a_b"; with no pattern and replace "X"
		// the field becomes "X" whatever it held.
		setStringValue(dto, field, value);
		return dto;
	}
}
