/*
 * Declares a runtime-retained annotation for fields and types whose single value picks a
 * ServiceType; each constant carries a string read back through getType.
 */
package org.dalsavik.ttp.dispatcher.common.cdi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface ServiceImplementationType {

	public enum ServiceType {
		
		COMMON("common"),
		PROJECT("poject");
		
		String type;
		
		ServiceType(String t) {
			type = t;
		}
		
		public String getType() {
			return type;
		}
	};
	
    ServiceType value();
}
