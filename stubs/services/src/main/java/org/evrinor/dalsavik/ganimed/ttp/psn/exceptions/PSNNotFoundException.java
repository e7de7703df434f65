// Stand-in for the pseudonym service's API (outside product, see README "Stand-ins"): thrown for
// a well-formed pseudonym the domain does not hold.
package org.evrinor.dalsavik.ganimed.ttp.psn.exceptions;

public class PSNNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public PSNNotFoundException() {
	}

	public PSNNotFoundException(String message) {
		super(message);
	}
}
