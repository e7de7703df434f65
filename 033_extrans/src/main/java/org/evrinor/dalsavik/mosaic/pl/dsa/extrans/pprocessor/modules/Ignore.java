/*
 * Removes a DTO from its parent when every filter parameter matches. The DTO's simple class name
 * selects a row of SUPPORTED, whose later entries map filter names to getters. Each non-"clear"
 * parameter must name one of these. If any filter value differs from the DTO's, the DTO is
 * returned untouched. Otherwise the DTO is removed from its parent's child list, the shared queue
 * is cleared unless "clear" is false, and the parent is returned so processing continues from
 * there.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;

public class Ignore extends ModuleAbstract {

    public static final String PARAMETER_CLEAR = "clear";

    /**
     * Per type: the first pair is the simple class name and the parent getter holding that type;
     * each later pair is a filter parameter name and the DTO getter it compares against. The group
     * type has no filters.
     */
    public static final String[][][] SUPPORTED = new String[][][] { //
            new String[][] { new String[] { "ObservationPersonDTO", "getPersons" }, new String[] { "person_pid", "getPersonID" } }, //
            new String[][] { new String[] { "ObservationSourceDTO", "getSources" }, new String[] { "source_id", "getId" }, new String[] { "source_name", "getName" } }, //
            new String[][] { new String[] { "ObservationValueElementValueDTO", "getValues" }, new String[] { "value_value", "getValue" }, new String[] { "value_unit", "getUnit" } }, //
            new String[][] { new String[] { "ObservationValueElementGroupDTO", "getValues" } }, //
    };

    public Ignore() {
    }

    @Override
    public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters) throws ModuleException {
        String className = dto.getClass().getSimpleName();
        Integer classIndex = -1;
        for (int i = 0; i < SUPPORTED.length; i++) {
            if (className.equals(SUPPORTED[i][0][0])) {
                classIndex = i;
                break;
            }
        }
        if (classIndex.equals(-1))
            throw new ModuleException("unsupported dto-type: " + dto.getClass().getName());

        if (parameters.size() > 0) {
            // A type with only its name row accepts no filters, so any parameter here, even
            // "clear" alone, is rejected.
            if (SUPPORTED[classIndex].length <= 1)
                throw new ModuleException("supported no parameter for dto-type: " + className);

            Iterator<String> fields = parameters.keySet().iterator();
            while (fields.hasNext()) {
                String field = fields.next();
                // "clear" controls the queue, not matching.
                if (field.equals(PARAMETER_CLEAR))
                    continue;

                Integer fieldIndex = -1;
                for (int i = 1; i < SUPPORTED[classIndex].length; i++) {
                    if (field.equals(SUPPORTED[classIndex][i][0])) {
                        try {
                            fieldIndex = i;
                            Method method = dto.getClass().getDeclaredMethod(SUPPORTED[classIndex][i][1]);

                            // The Java literal is a backslash followed by N. That value requires
                            // the getter to return null; any other value must equal the getter's
                            // result. A mismatch keeps the DTO and stops processing, so filters
                            // combine as AND.
                            if ((parameters.get(field).equals("\\N") && method.invoke(dto) != null) || (!parameters.get(field).equals("\\N") && !parameters.get(field).equals(method.invoke(dto))))
                                return dto;
                            break;
                        }
                        catch (Exception e) {
                            throw new ModuleException("cannot read value '" + field + "' on dto-type: " + className, e);
                        }
                    }
                }
                // A parameter name not listed for this type is rejected.
                if (fieldIndex.equals(-1))
                    throw new ModuleException("unsupported parameter '" + field + "' for dto-type: " + className);
            }
        }

        ObservationGenericDTO parent = dto.getParentElement();
        if (parent instanceof ObservationContainerDTO) {
            try {
                // Looked up with getDeclaredMethod, so the getter must be declared on the parent's
                // own class.
                Method getChilds = parent.getClass().getDeclaredMethod(SUPPORTED[classIndex][0][1]);

                ((List) getChilds.invoke(parent)).remove(dto);
            }
            catch (Exception e) {
                throw new ModuleException("cannot remove dto-type: " + className, e);
            }
        }
        else if (parent instanceof ObservationValueElementAbstractDTO)
            ((ObservationValueElementAbstractDTO) parent).getChildValues().remove(dto);
        else
            throw new ModuleException("unsupported parent-dto-type: " + (parent == null ? "null" : parent.getClass().getName()));

        // Defaults to true: after a removal the pending queue is emptied unless clear is false.
        if (getBoolParameter(parameters, PARAMETER_CLEAR, true))
            queue.clear();

        // The removed DTO is detached, so the parent is returned for further processing.
        return parent;
    }
}
