package org.dalsavik.ttp.dispatcher.common.model.token;

import java.util.HashMap;

import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.AbstractCacheObject;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.dto.DispatcherDto;

/**
 * Token properties are fields with values that can be requested during a broker run. The token acts as a data contact with the web layer and
 * visualization system (JSF). Properties should be configured in the data field so they can be extract by the end system (standalone apps,
 * web apps). {@link DispatcherSession}
 */
public abstract class Token extends AbstractCacheObject {

	/**
	 * Changing this value makes previously serialized tokens fail to deserialize against this
	 * class.
	 */
	private static final long serialVersionUID = 3429403359554401365L;

	/** callback of requesting application */
	private String callback;
	/** URl for redirecting the web browser back to application if the flow is finished */
	private String redirect;
	/** token type */
	private final String type;
	/** the session the token belongs to */
	private volatile DispatcherSession session;

	/** easy DTO access for transferable tokens */
	private DispatcherDto dto = new DispatcherDto();

	/**
	 * Constructor, the type of the token will be set
	 * 
	 * @param type the type of the token
	 */
	public Token(String type) {
		// getFieldValue and setFieldValue cast the "fields" entry to HashMap<String, String>.
		// Removing this entry or storing another type there makes them fail.
		this.type = type;
		// add some default utility data
		getData().put("fields", new HashMap<String, String>()); // data for jsf
	}

	/** this method handles the token validation. A concrete implementation has to check the validity of its fields and return a value that
	 * indicates if the token is valid */
	public final boolean validate() throws ValidationException {
		// The && short-circuits, so isTokenValid runs only when the common check passes. Because
		// that check always returns true, the result is isTokenValid's answer.
		return validateToken() && isTokenValid();
	}

	/** common token validation, currently always passes */
	private boolean validateToken() {
		return true;
	}

	/** performs a custom validation of the token, individual implementation.
	 * 
	 * @return true, if the token is valid, false otherwise
	 * @throws ValidationException if another error occurs */
	abstract protected boolean isTokenValid() throws ValidationException;

	/** this method takes the information in the generic map based data field of token and creates objects for easier access. {@link DispatcherDto} */
	public abstract void createDTO() throws ValidationException;

	/** returns a formatted data transfer object for the token content
	 * 
	 * @return a data transfer object for the token content */
	public <T> T getDTO(DispatcherDto.DtoType type) {
		// T is chosen by the caller. A DtoType that does not match the assigned type fails when
		// the value is used, not here.
		return dto.getDTOGeneric(type);
	}

	/** convenience function for simple field access in the token data fields
	 * 
	 * @param key the field name
	 * @return value string, null if unknown */
	public String getFieldValue(String key) {
		// Returns null for an unknown key. Fails if the "fields" entry was removed or replaced
		// with a map of another type.
		return ((HashMap<String, String>) getDataValue("fields")).get(key);
	}

	/** sets field in the token data fields
	 * 
	 * @param key
	 * @param value */
	public void setFieldValue(String key, String value) {
		((HashMap<String, String>) getDataValue("fields")).put(key, value);
	}

	/** @return the callback */
	public String getCallback() {
		return callback;
	}

	/** @param callback the callback to set */
	public void setCallback(String callback) {
		this.callback = callback;
	}

	/** @return the redirect */
	public String getRedirect() {
		return redirect;
	}

	/** @param redirect the redirect to set */
	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	/** @return the dto */
	public DispatcherDto getDispatcherDto() {
		// Returns the token's own instance, so changes made through it change this token.
		return dto;
	}

	/** @return the session */
	public DispatcherSession getSession() {
		return session;
	}

	/** @param session the session to set */
	public void setSession(DispatcherSession session) {
		// The field is volatile, so a session set by one thread is seen by later reads in other
		// threads.
		this.session = session;
	}

	/** @return the type */
	public String getType() {
		return type;
	}
}
