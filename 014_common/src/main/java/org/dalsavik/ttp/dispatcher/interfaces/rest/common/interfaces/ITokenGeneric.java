/*
 * Contract for moving data of type T into and out of a token: convertToToken can reject input with
 * ValidationException, the other data methods may throw any Exception, and getCallInfo builds call
 * details.
 */
package org.dalsavik.ttp.dispatcher.interfaces.rest.common.interfaces;

import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.interfaces.rest.common.model.TokenCallObject;

public interface ITokenGeneric<T> {
	void convertToToken(T request) throws ValidationException;
 
	T getCallResponse() throws Exception;

	T getCallbackData() throws Exception;
	
	void fillToken(T dataToSend) throws Exception;
	
	TokenCallObject getCallInfo(String urlSuffix);
}
