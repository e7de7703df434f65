/*
 * Copies a supported observation DTO and attaches the copy as a sibling under the original's
 * parent. The DTO's simple class name selects a row of SUPPORTED. The DTO is deep-copied through
 * serialization, and the copy's data-dictionary container is cleared. The copy is then added to
 * the parent's child list, which is found by reflection for container parents or through
 * getChildValues for value-element parents. Any other parent, including null, is rejected, and the
 * clone is returned in place of the input.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationContainerDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementAbstractDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementGroupDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;

public class Clone extends ModuleAbstract {

    /**
     * Each row pairs a DTO simple class name with the parent getter that returns the list that
     * type is stored in. Both value-element types live in getValues.
     */
    public static final String[][] SUPPORTED = new String[][] { //
            new String[] { "ObservationPersonDTO", "getPersons" }, //
            new String[] { "ObservationSourceDTO", "getSources" }, //
            new String[] { "ObservationValueElementValueDTO", "getValues" }, //
            new String[] { "ObservationValueElementGroupDTO", "getValues" } //
    };

    public Clone() {
    }

    @Override
    public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters) throws ModuleException {
        // Matching is by exact simple name, so a subclass of a listed type is rejected.
        String className = dto.getClass().getSimpleName();
        Integer classIndex = -1;
        for (int i = 0; i < SUPPORTED.length; i++) {
            if (className.equals(SUPPORTED[i][0])) {
                classIndex = i;
                break;
            }
        }
        if (classIndex.equals(-1))
            throw new ModuleException("unsupported dto-type: " + dto.getClass().getName());

        // The parent is read from the original before copying, so the copy can be linked to this
        // same parent object later.
        ObservationGenericDTO parent = dto.getParentElement();

        // Requires the DTO to implement Serializable; otherwise the cast throws
        // ClassCastException.
        ObservationGenericDTO clone = (ObservationGenericDTO) SerializationUtils.clone((Serializable) dto);

        // The switch takes the name from SUPPORTED, so each listed type reaches exactly one case.
        switch (SUPPORTED[classIndex][0]) {
        case "ObservationPersonDTO":
            ((ObservationPersonDTO) clone).getDataDictionaryRef().setDdContainer(null);
            break;
        case "ObservationSourceDTO":
            ((ObservationSourceDTO) clone).getDataDictionaryRef().setDdContainer(null);
            break;
        case "ObservationValueElementValueDTO":
            ((ObservationValueElementValueDTO) clone).getDataDictionaryRef().setDdContainer(null);
            break;
        case "ObservationValueElementGroupDTO":
            ((ObservationValueElementGroupDTO) clone).getDataDictionaryRef().setDdContainer(null);
            break;
        }

        if (parent instanceof ObservationContainerDTO) {
            try {
                // getDeclaredMethod only finds methods declared on the parent's own class, not
                // inherited ones. A missing getter surfaces as the ModuleException below.
                Method getChilds = parent.getClass().getDeclaredMethod(SUPPORTED[classIndex][1]);

                ((List) getChilds.invoke(parent)).add(clone);

                // Points the copy at the original parent object rather than any parent reference
                // carried through serialization.
                clone.setParentElement(parent);
            }
            catch (Exception e) {
                throw new ModuleException("cannot clone dto-type: " + className, e);
            }
        }
        else if (parent instanceof ObservationValueElementAbstractDTO) {
            ((ObservationValueElementAbstractDTO) parent).getChildValues().add((ObservationValueElementAbstractDTO) clone);

            // Same re-linking as for container parents.
            clone.setParentElement(parent);
        }
        else
            throw new ModuleException("unsupported parent-dto-type: " + (parent == null ? "null" : parent.getClass().getName()) + " from: " + dto.toStyledString());

        // Returning the clone means the caller continues with the copy, not the original.
        return clone;
    }
}
