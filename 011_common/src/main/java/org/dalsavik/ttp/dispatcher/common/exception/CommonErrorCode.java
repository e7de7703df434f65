/*
 * Error codes that each carry a text value; DispatcherException falls back to NONE when no code is
 * given.
 */
package org.dalsavik.ttp.dispatcher.common.exception;

public enum CommonErrorCode {
	NOT_CONSENTED("notConsented"),
	NONE("NONE"),
	PSN_UNKNOWN_DOMAIN("invalid id-type"),
	VALUE_NOT_FOUND("requested value could not be found");
	
	private String value;
	
	private CommonErrorCode(String v){
		this.value = v;
	}
	
	public String getValue(){
		return value;
	}
	
}
