// Stand-in for the pseudonym service's API (outside product, see README "Stand-ins"): thrown for
// a pseudonym that is not well-formed for its domain.
package org.evrinor.dalsavik.ganimed.ttp.psn.exceptions;

public class InvalidPSNException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidPSNException() {
	}

	public InvalidPSNException(String message) {
		super(message);
	}
}
