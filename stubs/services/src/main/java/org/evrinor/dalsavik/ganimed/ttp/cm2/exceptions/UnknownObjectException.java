// Stand-in for the consent service's API (outside product, see README "Stand-ins"): thrown for
// a template, module or consent the service does not hold.
package org.evrinor.dalsavik.ganimed.ttp.cm2.exceptions;

public class UnknownObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownObjectException() {
	}

	public UnknownObjectException(String message) {
		super(message);
	}
}
