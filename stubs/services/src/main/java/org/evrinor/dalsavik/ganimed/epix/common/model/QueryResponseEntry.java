// Stand-in for the patient index's API (outside product, see README "Stand-ins"): the answer for
// one person: the (stored) person, the outcome and its MPI id.
package org.evrinor.dalsavik.ganimed.epix.common.model;

import java.io.Serializable;

public class QueryResponseEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Person person;
	private ErrorCode errorCode;
	private Identifier firstMpi;

	public QueryResponseEntry() {
	}

	public QueryResponseEntry(Person person, ErrorCode errorCode, Identifier firstMpi) {
		this.person = person;
		this.errorCode = errorCode;
		this.firstMpi = firstMpi;
	}

	public Person getPerson() {
		return person;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public Identifier getFirstMpi() {
		return firstMpi;
	}
}
