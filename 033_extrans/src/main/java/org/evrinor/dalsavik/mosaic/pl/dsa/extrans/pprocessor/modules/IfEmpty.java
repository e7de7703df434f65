/*
 * Writes the "then" parameter into a DTO field, by default "value", only when that field currently
 * reads as null or empty, leaving any existing text untouched.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.util.HashMap;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

public class IfEmpty extends ModuleAbstract {

    public static final String PARAMETER_FIELD = "field";
    public static final String PARAMETER_THEN = "then";

    public IfEmpty() {
    }

    @Override
    public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters) throws ModuleException {
        String field = getStringParameter(parameters, PARAMETER_FIELD, "value");
        // No default is given here, unlike the field name.
        String then = getStringParameter(parameters, PARAMETER_THEN);

        String value = getStringValue(dto, field);
        if (value == null || value.isEmpty()) {
            try {
                setStringValue(dto, field, then);
            }
            catch (Exception e) {
                // Re-reads the field so the message shows its value after the failed write.
                throw new ModuleException("cannot change value '" + getStringValue(dto, field) + "' with '" + then + "'", e);
            }
        }

        return dto;
    }
}
