/*
 * Copies one DTO field into a new queue task named by the "variable" parameter, so that Replace
 * can later substitute it as $name. The DTO itself is returned unchanged.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.util.HashMap;

import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.PostProcessorQueue;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;

public class SetVariable extends ModuleAbstract {

	/*
	 * Modulname: SetVariable
	 */

	public static final String PARAMETER_FIELD = "field";
	public static final String PARAMETER_VARIABLE = "variable";

	@Override
	public ObservationGenericDTO process(ObservationGenericDTO dto, HashMap<String, Object> parameters)
			throws ModuleException {
		String field = getStringParameter(parameters, PARAMETER_FIELD, ModuleAbstract.VALUE_VALUE);
		String var = getStringParameter(parameters, PARAMETER_VARIABLE);
		// A new task is made on each call; a null field stores null, which Replace leaves
		// unsubstituted.
		PostProcessorQueue.Task task = queue.createNewTaskForVariable(var);
		task.getResult().set(getStringValue(dto, field));
		return dto;
	}
}
