/*
 * Base class for the post-processing modules. It gives them typed lookups in a string-keyed
 * parameter map and read/write access by field name to three observation DTO kinds. It also holds
 * the queue that modules use to share variables. Required lookups throw ModuleException when the
 * key is absent, and optional lookups fall back to a given default. A subclass's process method
 * typically reads its parameters, fetches one field with getStringValue, transforms it and stores
 * it back with setStringValue.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.PostProcessorQueue;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationGenericDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationPersonDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationSourceDTO;
import org.evrinor.dalsavik.mosaic.pl.dsa.load.dtotrans.dto.ObservationValueElementValueDTO;

abstract public class ModuleAbstract implements ModuleInterface {

	/**
	 * Field names accepted by getStringValue and setStringValue: the GENERIC pair works on all
	 * three DTO kinds, SOURCE_NAME only on source DTOs, and the VALUE names only on value-element
	 * DTOs.
	 */
	public static final String GENERIC_IDENTIFIER = "identifier";
	public static final String GENERIC_PUBDDREF = "pubddref";

	public static final String SOURCE_NAME = "name";

	public static final String VALUE_NAME = "itemname";
	public static final String VALUE_VALUE = "value";
	public static final String VALUE_UNIT = "unit";
	
	/**
	 * A backslash followed by N; Replace uses it as a marker meaning a null value.
	 */
	public static final String NULL_KEY = "\\N";

	/**
	 * Named after the concrete subclass at runtime, so each module logs under its own simple class
	 * name.
	 */
	protected final Logger logger = Logger.getLogger(this.getClass().getSimpleName());

	/**
	 * Set through setQueue; Replace and SetVariable dereference it inside process, so it must be
	 * assigned before those modules run.
	 */
	protected PostProcessorQueue queue;
	
	public void setQueue(PostProcessorQueue queue) {
		this.queue = queue;
	}

	/**
	 * The stored value is cast to String, and parseBoolean yields true only for "true" in any
	 * case, so "yes" or "1" give false rather than an error.
	 */
	protected Boolean getBoolParameter(HashMap<String, Object> parameters, String parameter) throws ModuleException {
		if (parameters.containsKey(parameter)) {
			return Boolean.parseBoolean((String) parameters.get(parameter));
		}
		throw new ModuleException("expected parameter (boolean): " + parameter);
	}

	/**
	 * A present key wins even when its text is not "true"; the default is unboxed, so callers must
	 * pass a non-null Boolean.
	 */
	protected Boolean getBoolParameter(HashMap<String, Object> parameters, String parameter, Boolean optional)
			throws ModuleException {
		return parameters.containsKey(parameter) ? Boolean.parseBoolean((String) parameters.get(parameter))
				: optional.booleanValue();
	}

	/**
	 * Only presence of the key is checked, so a key mapped to null returns null instead of
	 * throwing.
	 */
	protected String getStringParameter(HashMap<String, Object> parameters, String parameter) throws ModuleException {
		if (parameters.containsKey(parameter)) {
			return (String) parameters.get(parameter);
		}
		throw new ModuleException("expected parameter (string): " + parameter);
	}

	/**
	 * The default is used only when the key is absent; a key mapped to null still yields null.
	 */
	protected String getStringParameter(HashMap<String, Object> parameters, String parameter, String optional)
			throws ModuleException {
		return parameters.containsKey(parameter) ? (String) parameters.get(parameter) : optional;
	}

	/**
	 * Any parse failure is wrapped with the parameter name and raw text, e.g. start="abc" gives
	 * "cannot parse start-parameter (integer): abc" with the NumberFormatException as cause.
	 */
	protected Integer getIntegerParameter(HashMap<String, Object> parameters, String parameter) throws ModuleException {
		if (parameters.containsKey(parameter)) {
			try {
				return Integer.parseInt((String) parameters.get(parameter));
			} catch (Exception e) {
				throw new ModuleException("cannot parse " + parameter + "-parameter (integer): " + parameters.get(parameter), e);
			}
		}
		throw new ModuleException("expected parameter (integer): " + parameter);
	}

	/**
	 * Absent key returns the default, which may be null, as Substr does for its optional length;
	 * bad text still throws rather than falling back.
	 */
	protected Integer getIntegerParameter(HashMap<String, Object> parameters, String parameter, Integer optional)
			throws ModuleException {
		if (parameters.containsKey(parameter)) {
			try {
				return Integer.parseInt((String) parameters.get(parameter));
			} catch (Exception e) {
				throw new ModuleException("cannot parse " + parameter + "-parameter (integer): "
						+ parameters.get(parameter), e);
			}
		}
		return optional;
	}

	/**
	 * Dispatches on the DTO's runtime class, then on the field name; a supported class with a
	 * field lacking a case falls through to the final throw.
	 */
	protected String getStringValue(ObservationGenericDTO dto, String field) throws ModuleException {
		if (dto instanceof ObservationPersonDTO) {
			switch (field) {
			case GENERIC_IDENTIFIER:
				return ((ObservationPersonDTO) dto).getPersonID();
			case GENERIC_PUBDDREF:
				return ((ObservationPersonDTO) dto).getDataDictionaryRef().getPublicDDReferenceID();
			}
		} else if (dto instanceof ObservationSourceDTO) {
			switch (field) {
			case GENERIC_IDENTIFIER:
				return ((ObservationSourceDTO) dto).getId();
			case GENERIC_PUBDDREF:
				return ((ObservationSourceDTO) dto).getDataDictionaryRef().getPublicDDReferenceID();
			case SOURCE_NAME:
				return ((ObservationSourceDTO) dto).getName();
			}
		} else if (dto instanceof ObservationValueElementValueDTO) {
			switch (field) {
			case GENERIC_IDENTIFIER:
				return ((ObservationValueElementValueDTO) dto).getIdentifier();
			case GENERIC_PUBDDREF:
				return ((ObservationValueElementValueDTO) dto).getDataDictionaryRef().getPublicDDReferenceID();
			case VALUE_NAME:
				return ((ObservationValueElementValueDTO) dto).getItemName();
			case VALUE_VALUE:
				return ((ObservationValueElementValueDTO) dto).getValue();
			case VALUE_UNIT:
				return ((ObservationValueElementValueDTO) dto).getUnit();
			}
		} else {
			throw new ModuleException("unsupported dto-type: " + dto.getClass().getName());
		}
		// Reached for a known DTO kind with an unmatched field, e.g. asking a person DTO for
		// "unit".
		throw new ModuleException("unsupported field '" + field + "' in dto-type: "
				+ dto.getClass().getSimpleName());
	}

	/**
	 * Mirrors getStringValue; each branch has a default that throws, so an unsupported field is
	 * rejected before anything is written.
	 */
	protected void setStringValue(ObservationGenericDTO dto, String field, String value) throws ModuleException {
		if (dto instanceof ObservationPersonDTO) {
			switch (field) {
			case GENERIC_IDENTIFIER:
				((ObservationPersonDTO) dto).setPersonID(value);
				break;
			case GENERIC_PUBDDREF:
				((ObservationPersonDTO) dto).getDataDictionaryRef().setPublicDDReferenceID(value);
				break;
			default:
				throw new ModuleException("unsupported field '" + field + "' in dto-type: "
						+ dto.getClass().getSimpleName());
			}
		} else if (dto instanceof ObservationSourceDTO) {
			switch (field) {
			case GENERIC_IDENTIFIER:
				((ObservationSourceDTO) dto).setId(value);
				break;
			case GENERIC_PUBDDREF:
				((ObservationSourceDTO) dto).getDataDictionaryRef().setPublicDDReferenceID(value);
				break;
			case SOURCE_NAME:
				((ObservationSourceDTO) dto).setName(value);
				break;
			default:
				throw new ModuleException("unsupported field '" + field + "' in dto-type: "
						+ dto.getClass().getSimpleName());
			}
		} else if (dto instanceof ObservationValueElementValueDTO) {
			switch (field) {
			case GENERIC_IDENTIFIER:
				((ObservationValueElementValueDTO) dto).setIdentifier(value);
				break;
			case GENERIC_PUBDDREF:
				((ObservationValueElementValueDTO) dto).getDataDictionaryRef().setPublicDDReferenceID(value);
				break;
			case VALUE_NAME:
				((ObservationValueElementValueDTO) dto).setItemName(value);
				break;
			case VALUE_VALUE:
				((ObservationValueElementValueDTO) dto).setValue(value);
				break;
			case VALUE_UNIT:
				((ObservationValueElementValueDTO) dto).setUnit(value);
				break;
			default:
				throw new ModuleException("unsupported field '" + field + "' in dto-type: "
						+ dto.getClass().getSimpleName());
			}
		} else {
			throw new ModuleException("unsupported dto-type: " + dto.getClass().getName());
		}
	}

}
