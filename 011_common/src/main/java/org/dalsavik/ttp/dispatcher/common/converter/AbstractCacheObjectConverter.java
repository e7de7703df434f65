/*
 * Contract for converting a cache representation T to and from dispatcher sessions and tokens,
 * where every conversion may throw ValidationException. The two-argument toToken also receives an
 * existing Token alongside the source object.
 */
package org.dalsavik.ttp.dispatcher.common.converter;

import org.dalsavik.ttp.dispatcher.common.exception.ValidationException;
import org.dalsavik.ttp.dispatcher.common.model.DispatcherSession;
import org.dalsavik.ttp.dispatcher.common.model.token.Token;

public abstract class AbstractCacheObjectConverter<T>{

	public abstract DispatcherSession toSession(T t) throws ValidationException;
	
	public abstract Token toToken(T t) throws ValidationException;
	
	public abstract T fromSession(DispatcherSession session) throws ValidationException;
	
	public abstract T fromToken(Token t) throws ValidationException;
	
	public abstract Token toToken(T t, Token token) throws ValidationException;
	
}
