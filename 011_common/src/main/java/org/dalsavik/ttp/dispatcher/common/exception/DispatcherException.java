package org.dalsavik.ttp.dispatcher.common.exception;

import org.dalsavik.ttp.dispatcher.common.utils.UUIDGenerator;

public class DispatcherException extends Exception {

	private static final long serialVersionUID = -4504045632637829517L;
	
	/**
	 * Static and shared by all instances. Every message-taking constructor replaces it through
	 * concatUUID.
	 */
	private static String uuid = UUIDGenerator.createNewUUID();
	private CommonErrorCode errorCode = CommonErrorCode.NONE;
	
	public DispatcherException() {
		
	}

	public DispatcherException(String message, Throwable cause) {
		super(concatUUID(message), cause);
	}
	
	public DispatcherException(String message, Throwable cause, CommonErrorCode ec) {
		super(concatUUID(message), cause);
		this.errorCode = ec;
	}

	public DispatcherException(String message) {
		super(concatUUID(message));
	}

	/**
	 * Keeps the error code NONE and adds no uuid prefix.
	 */
	public DispatcherException(Throwable cause) {
		super(cause);
	}

	public String getUuid() {
		return uuid;
	}
	

	/**
	 * Builds "#<uuid># message" with a freshly generated uuid.
	 */
	private static String concatUUID(String message){
		uuid = UUIDGenerator.createNewUUID();
		return "#"+uuid+"# " + message;
	}

	public CommonErrorCode getErrorCode(){
		return errorCode;
	}
}
