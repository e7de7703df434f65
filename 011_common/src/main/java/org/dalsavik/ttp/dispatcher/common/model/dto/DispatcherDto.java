package org.dalsavik.ttp.dispatcher.common.model.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.dalsavik.ttp.dispatcher.common.exception.ErrorCode;
import org.dalsavik.ttp.dispatcher.common.exception.ErrorContainer;

/**
 * The message that runs through the dispatcher workflows: one DTO per {@link DtoType}, free
 * extension data (e.g. the MDC id under "dispatcher.mdc.id"), the errors and the status.
 */
public class DispatcherDto implements Serializable {

	private static final long serialVersionUID = -8137016011424779283L;

	public enum DtoType {
		MPI, SEQUENCE_PSN, HIERARCHICAL_PSN, HIERARCHICAL_PSN_REVERSE, SINGLE_PSN, INSERT_PSNVALUEPAIR, QUERY_CONSENT,
		ADD_CONSENT, ADD_CONSENT_LIST, CHECK_CONSENT, CHECK_CONSENT_LIST, UPDATE_CONSENT
	}

	private final HashMap<DtoType, Object> dtos = new HashMap<DtoType, Object>();
	private final HashMap<String, Object> extData = new HashMap<String, Object>();
	private final ErrorContainer errorContainer = new ErrorContainer();
	private DTOStatus status = DTOStatus.OK;
	private String action;
	private String source;

	/**
	 * Adding under a type that is already present replaces the earlier DTO.
	 */
	public void addDTO(DtoType type, Object dto) {
		dtos.put(type, dto);
	}

	public Object getDTO(DtoType type) {
		return dtos.get(type);
	}

	/**
	 * Unchecked: a T that does not match the stored DTO fails at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getDTOGeneric(DtoType type) {
		return (T) dtos.get(type);
	}

	/**
	 * The DTO by the name of its type, e.g. "SEQUENCE_PSN", for the route expressions. An unknown
	 * name throws IllegalArgumentException.
	 */
	public Object getDTOByString(String type) {
		return dtos.get(DtoType.valueOf(type));
	}

	public Map<String, Object> getExtData() {
		return extData;
	}

	public ErrorContainer getErrorContainer() {
		return errorContainer;
	}

	public void addError(ErrorCode code, Exception e) {
		errorContainer.addError(code, e);
	}

	/**
	 * With setError the status also becomes ERROR.
	 */
	public void addError(ErrorCode code, Exception e, boolean setError) {
		addError(code, e);
		if (setError) {
			status = DTOStatus.ERROR;
		}
	}

	public DTOStatus getStatus() {
		return status;
	}

	public void setStatus(DTOStatus status) {
		this.status = status;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
