/*
 * Lower-cases a DTO string field, by default "value", either wholly or within a window set by
 * "start" and "length". Negative values count from the end, and out-of-range values are clamped.
 * The text before the window and after it is kept as is. Null or empty values are left alone.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.util.HashMap;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

public class LowerCase extends ModuleAbstract {

    public static final String PARAMETER_FIELD = "field";
    public static final String PARAMETER_START = "start";
    public static final String PARAMETER_LENGTH = "length";

    public LowerCase() {
    }

    @Override
    public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters) throws ModuleException {
        String field = getStringParameter(parameters, PARAMETER_FIELD, "value");
        Integer start = getIntegerParameter(parameters, PARAMETER_START, null);
        Integer length = getIntegerParameter(parameters, PARAMETER_LENGTH, null);

        String value = getStringValue(dto, field);
        if (value != null && value.length() > 0) {
            try {
                String newValue;
                if (start != null) {
                    // Clamps start into the range from -len to len, so an oversized start cannot
                    // make substring throw.
                    start = (start > value.length() ? value.length() : (start < -value.length() ? -value.length() : start));
                    // A negative start counts back from the end. For example, "ABCDE" with start
                    // -2 gives 3: the kept prefix is "ABC" and the rest is "DE".
                    start = (start < 0 ? value.length() : 0) + start;

                    newValue = value.substring(0, start);
                    value = value.substring(start);

                    if (length != null) {
                        // Length is clamped against the remaining text, and a negative length
                        // counts back from its end. Continuing the example, length 1 on "DE" gives
                        // "ABCdE", and length -1 also gives 1.
                        length = (length > value.length() ? value.length() : (length < -value.length() ? -value.length() : length));
                        length = (length < 0 ? value.length() : 0) + length;
                    }
                    else {
                        // Without a length, everything from start to the end is lower-cased.
                        length = value.length();
                    }

                    newValue += value.substring(0, length).toLowerCase();
                    newValue += value.substring(length);
                }
                else {
                    // Without a start, length is ignored and the whole value is lower-cased.
                    newValue = value.toLowerCase();
                }

                setStringValue(dto, field, newValue);
            }
            catch (Exception e) {
                throw new ModuleException("cannot convert value '" + getStringValue(dto, field) + "' to lower case", e);
            }
        }

        return dto;
    }
}
