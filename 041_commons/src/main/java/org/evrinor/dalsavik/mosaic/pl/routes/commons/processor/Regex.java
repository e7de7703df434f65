/*
 * Camel predicate that tests whether the body, read as text, contains a match for a regular
 * expression. Instances are cached by expression string.
 */
package org.evrinor.dalsavik.mosaic.pl.routes.commons.processor;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.camel.Exchange;
import org.apache.camel.Predicate;

public class Regex implements Predicate {
	private static HashMap<String, Regex> instances = new HashMap<String, Regex>();
	private Pattern pattern = null;

	public static Regex getInstance(String regex) {
		// The same expression string returns the shared instance, so each pattern is compiled only
		// once.
		if (instances.containsKey(regex)) {
			return instances.get(regex);
		} else {
			Regex instance = new Regex(regex);
			instances.put(regex, instance);
			return instance;
		}
	}

	protected Regex(String regex) {
		// DOTALL lets "." match across line breaks in multi-line bodies.
		pattern = Pattern.compile(regex, Pattern.DOTALL);
	}

	@Override
	public boolean matches(Exchange exchange) {
		return pattern.matcher(exchange.getIn().getBody(String.class)).find();
	}
}
