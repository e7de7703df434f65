// Stand-in for the pseudonym service's API (outside product, see README "Stand-ins"): thrown for
// a value without a pseudonym in the domain.
package org.evrinor.dalsavik.ganimed.ttp.psn.exceptions;

public class UnknownValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownValueException() {
	}

	public UnknownValueException(String message) {
		super(message);
	}
}
