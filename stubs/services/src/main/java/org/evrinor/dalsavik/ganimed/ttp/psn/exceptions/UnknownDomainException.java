// Stand-in for the pseudonym service's API (outside product, see README "Stand-ins"): thrown for
// a domain name the service does not hold.
package org.evrinor.dalsavik.ganimed.ttp.psn.exceptions;

public class UnknownDomainException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownDomainException() {
	}

	public UnknownDomainException(String message) {
		super(message);
	}
}
