/*
 * Error categories for external-service calls and the dispatcher itself, each with a fixed
 * human-readable description returned by getValue. ErrorContainer uses these constants as map
 * keys, so it holds at most one exception per category.
 */
package org.dalsavik.ttp.dispatcher.common.exception;

public enum ErrorCode {
	CRITICAL_MATCH("Epix could not exactly resolve IDATs to MPI"), 
	EPIX_NOT_AVAILABLE("Epix-Service is not available"), 
	CONSENT_MANAGER_NOT_AVAILABLE("Consent-Manager-Service is not available"), 
	PSN_SERVICE_NOT_AVAILABLE("PSN-Service is not available"), 
	NO_MPI_FOUND("Epix could not resolve IDATs to MPI"), 
	NO_CONSENT_FOUND("ConsentManager could not find any Consent for the given ID"), 
	DISPATCHER_ERROR("Some general Exception. See the Exception for details"), 
	CONSENT_NOT_VALID("The given Consent has no valid Policies"), 
	CONFIGURATION_ERROR("Dispatcher configuration is missing or not valid"),
	TIMEOUT("Timeout of requested action");
	String value;
	
	private ErrorCode(String value) {
		this.value = value;
	}
	
	public String getValue(){
		return value;
	}
}
