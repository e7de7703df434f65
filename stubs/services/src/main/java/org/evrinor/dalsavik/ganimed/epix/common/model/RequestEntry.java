// Stand-in for the patient index's API (outside product, see README "Stand-ins"): one person of a
// request.
package org.evrinor.dalsavik.ganimed.epix.common.model;

import java.io.Serializable;

public class RequestEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Person person;

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}
}
