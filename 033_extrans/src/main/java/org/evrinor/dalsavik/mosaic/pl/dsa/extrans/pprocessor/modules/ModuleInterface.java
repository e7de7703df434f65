/*
 * Contract for one processing step, which receives a DTO with its per-call parameter map and
 * returns a DTO.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.util.HashMap;

import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

public interface ModuleInterface {
	
	ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters) throws ModuleException;

}
