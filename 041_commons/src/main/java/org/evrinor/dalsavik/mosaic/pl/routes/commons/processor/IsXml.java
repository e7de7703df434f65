/*
 * Supplies a shared regex predicate that accepts a body shaped like one XML element, optionally
 * preceded by an XML declaration.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.commons.processor;

import org.apache.camel.Predicate;

public class IsXml extends Regex implements Predicate {

	public static Regex getInstance() {
		return Regex.getInstance("^.?<(\\?.+\\?>\\s*<)?(\\S+).*>[\\s\\S]*</\\2>\\s*$");
	}

	protected IsXml(String regex) {
		super(regex);
	}

}
