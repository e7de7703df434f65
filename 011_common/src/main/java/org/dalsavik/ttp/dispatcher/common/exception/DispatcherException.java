/*
 * Checked dispatcher exception whose message carries a generated id in the form "#id# message" and
 * which may carry a CommonErrorCode, NONE by default.
 */
package org.dalsavik.ttp.dispatcher.common.exception;

import org.dalsavik.ttp.dispatcher.common.utils.UUIDGenerator;

public class DispatcherException extends Exception {

	private static final long serialVersionUID = -4504045632637829517L;
	
	/**
	 * Held per instance. Every message-taking constructor takes it from the prefix built by
	 * concatUUID.
	 */
	private String uuid = UUIDGenerator.createNewUUID();
	private CommonErrorCode errorCode = CommonErrorCode.NONE;
	
	/**
	 * This constructor and the cause-only one keep the field initializer's UUID, which does not
	 * appear in the exception's message.
	 */
	public DispatcherException() {
		
	}

	public DispatcherException(String message, Throwable cause) {
		super(concatUUID(message), cause);
		// The field initializer has already run here; this replaces its UUID with the one inside
		// the message, so "#abc# boom" yields "abc" and getUuid matches the logged text.
		this.uuid = uuidOf(super.getMessage());
	}
	
	public DispatcherException(String message, Throwable cause, CommonErrorCode ec) {
		super(concatUUID(message), cause);
		this.uuid = uuidOf(super.getMessage());
		this.errorCode = ec;
	}

	public DispatcherException(String message) {
		super(concatUUID(message));
		this.uuid = uuidOf(super.getMessage());
	}

	public DispatcherException(Throwable cause) {
		super(cause);
	}

	public String getUuid() {
		return uuid;
	}
	

	private static String concatUUID(String message){
		String id = UUIDGenerator.createNewUUID();
		return "#"+id+"# " + message;
	}

	private static String uuidOf(String concatenated){
		// Takes the characters between the leading '#' and the next '#' found from index 1 onward.
		return concatenated.substring(1, concatenated.indexOf('#', 1));
	}

	public CommonErrorCode getErrorCode(){
		return errorCode;
	}
}
