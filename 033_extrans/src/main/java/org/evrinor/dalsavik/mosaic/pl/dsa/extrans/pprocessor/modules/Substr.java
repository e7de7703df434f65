/*
 * Cuts a DTO field like substring, where negative start or length count from the end and
 * out-of-range values are clamped. A null or empty value is left unchanged.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.util.HashMap;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

public class Substr extends ModuleAbstract {

	/*
	 * Modulname: substr
	 */

	public static final String PARAMETER_FIELD = "field";
	public static final String PARAMETER_START = "start";
	public static final String PARAMETER_LENGTH = "length";

	@Override
	public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters)
			throws ModuleException {
		String field = getStringParameter(parameters, PARAMETER_FIELD, ModuleAbstract.VALUE_VALUE);
		// Start is required and length is optional; an absent length keeps everything from start
		// on.
		Integer start = getIntegerParameter(parameters, PARAMETER_START);
		Integer length = getIntegerParameter(parameters, PARAMETER_LENGTH, null);
		String value = getStringValue(dto, field);

		if (value != null && value.length() > 0) {
			try {
				// Clamped to plus or minus the length. For "abcdef", start -2 becomes index 4 and
				// gives "ef", while start 10 becomes 6 and gives "".
				start = start > value.length() ? value.length() : (start < -value.length() ? -value.length() : start);
				value = value.substring((start < 0 ? value.length() : 0) + start);
				if (length != null) {
					// Length counts from the already cut value. For "cdef", length 3 gives "cde"
					// and length -1 gives "cde" too (4 minus 1).
					length = length > value.length() ? value.length() : (length < -value.length() ? -value.length() : length);
					value = value.substring(0, (length < 0 ? value.length() : 0) + length);
				}
				setStringValue(dto, field, value);
			} catch (Exception e) {
				throw new ModuleException("cannot cut value '" + getStringValue(dto, field) + "' at substr("
						+ start + ", " + length + ")", e);
			}
		}
		return dto;
	}
}
