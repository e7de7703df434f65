/*
 * Checked exception the modules raise for missing or malformed parameters, unsupported DTO fields
 * and failed processing steps, keeping a cause when given.
 */
package org.evrinor.dalsavik.mosaic.pl.dsa.extrans.pprocessor.modules;

public class ModuleException extends Exception {

	private static final long serialVersionUID = 8823134540508004555L;

	public ModuleException(){}
	
	public ModuleException(String string){
		super(string);
	}
	
	public ModuleException(String string, Exception e){
		super(string, e);
	}
}
