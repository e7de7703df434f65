// Stand-in for the pseudonym service's API (outside product, see README "Stand-ins"): thrown for
// a parameter the service refuses, such as a domain name that is taken.
package org.evrinor.dalsavik.ganimed.ttp.psn.exceptions;

public class InvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException() {
	}

	public InvalidParameterException(String message) {
		super(message);
	}
}
