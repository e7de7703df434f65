package org.dalsavik.ttp.dispatcher.wfm.camel.processors;

import org.dalsavik.ttp.dispatcher.common.exception.DispatcherException;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;
import org.slf4j.MDC;

/**
 * Shared helpers for processors: type validation of extracted DTOs and the logging context.
 */
public abstract class CommonProcessor {
	/**
	 * validates if the demanded DTO is present AND of the right type<br>
	 * if so, it is ensured that later on casting to the right DTO-Type is
	 * possible
	 *
	 * @param neededClass
	 *            The needed class
	 * @param toBeChecked
	 *            The extracted Object
	 * @param dto
	 *            In case of an error DispatcherDTO
	 * @throws DispatcherException
	 *             in case that the validation fails
	 */
	public void validateDto(Class<?> neededClass, Object toBeChecked,
			DispatcherDto dto) throws DispatcherException {
		// isInstance is false for null, so an absent DTO also fails here.
		if (!neededClass.isInstance(toBeChecked)) {
			DispatcherException e = new DispatcherException("Needed DTO ("
					+ neededClass.getCanonicalName() + ") not found");
			dto.addError(ErrorCode.DISPATCHER_ERROR, e);
			// The error is recorded on the DTO before throwing, so it stays visible even if the
			// exception is handled upstream.
			throw new DispatcherException(e.getMessage(), e);
		}
	}
	/**
	 * inserts the DTO extData mdc value in MDC
	 * @param dto
	 *            the DispatcherDTO holding the mdc id
	 */
	protected void addMDC(DispatcherDto dto) {
		// Without the key the MDC is left as it is, so a value set earlier on the same thread may
		// remain.
		if(dto.getExtData().containsKey("dispatcher.mdc.id")){
			MDC.put("mdc",(String)dto.getExtData().get("dispatcher.mdc.id").toString());
		}
	}
}
