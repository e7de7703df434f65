package org.dalsavik.ttp.dispatcher.common.exception;

import org.dalsavik.ttp.dispatcher.common.utils.UUIDGenerator;

public class InvalidConfigurationException extends Exception {

	private static final long serialVersionUID = -4504045632637829517L;
	
	/**
	 * Shared by all instances. Message constructors replace it; each instance keeps the value
	 * current at its creation for getUuid.
	 */
	private static String uuid = UUIDGenerator.createNewUUID();
	
	private final String instanceUuid = uuid;
	
	public InvalidConfigurationException() {
		
	}

	public InvalidConfigurationException(String message, Throwable cause) {
		super(concatUUID(message), cause);
		
	}
	
	public InvalidConfigurationException(String message) {
		super(concatUUID(message));
	}

	public InvalidConfigurationException(Throwable cause) {
		super(cause);
	}

	public String getUuid() {
		return instanceUuid;
	}
	

	private static String concatUUID(String message){
		uuid = UUIDGenerator.createNewUUID();
		return "#"+uuid+"# " + message;
	}
}
