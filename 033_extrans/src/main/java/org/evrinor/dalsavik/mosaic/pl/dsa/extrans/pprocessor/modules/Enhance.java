/*
 * Enriches a DTO with public data-dictionary elements through a DDRefDTOEnhancer. The enhancer is
 * not created here; it is taken from the shared queue. The public reference comes from the
 * "pubddref" parameter when that is non-empty. Otherwise it is read from the DTO's own
 * data-dictionary reference, which works only for the four DTO types checked. The DTO is enhanced
 * in place and returned.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.util.HashMap;

import org.evrinor.dalsavik.mosaic.pl.dd.load.persist.DDException;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.DDRefDTOEnhancer;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementGroupDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;

/**
 * enhance DTO with public dd-elements
 * 
 */
public class Enhance extends ModuleAbstract {
    /**
     * Queue key under which an earlier step stores the enhancer as that task's result value.
     */
    public final static String ENHANCER = "$enhancer";

    public Enhance() {
    }

    @Override
    public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters) throws ModuleException {
        String pubDDRef = getStringParameter(parameters, "pubddref", null);
        // A missing or empty parameter falls back to the DTO's own reference. Any other DTO type
        // is rejected.
        if (pubDDRef == null || pubDDRef.isEmpty()) {
            if (dto instanceof ObservationPersonDTO)
                pubDDRef = ((ObservationPersonDTO) dto).getDataDictionaryRef().getPublicDDReferenceID();
            else if (dto instanceof ObservationSourceDTO)
                pubDDRef = ((ObservationSourceDTO) dto).getDataDictionaryRef().getPublicDDReferenceID();
            else if (dto instanceof ObservationValueElementValueDTO)
                pubDDRef = ((ObservationValueElementValueDTO) dto).getDataDictionaryRef().getPublicDDReferenceID();
            else if (dto instanceof ObservationValueElementGroupDTO)
                pubDDRef = ((ObservationValueElementGroupDTO) dto).getDataDictionaryRef().getPublicDDReferenceID();
            else
                throw new ModuleException("unsuported DTO for enhance-module: '" + dto.getClass().getName() + "'");
        }

        // Precondition: the queue must hold a task under ENHANCER whose result is a
        // DDRefDTOEnhancer. Otherwise this line throws at runtime.
        DDRefDTOEnhancer enhancer = (DDRefDTOEnhancer) queue.get(ENHANCER).getResult().get();
        try {
            enhancer.enhanceDTO(dto, pubDDRef);
        }
        catch (DDException e) {
            // Wraps the data-dictionary failure so callers handle only ModuleException.
            throw new ModuleException("cannot execute DDRefDTOEnhancer as pp-module", e);
        }

        return dto;
    }
}
