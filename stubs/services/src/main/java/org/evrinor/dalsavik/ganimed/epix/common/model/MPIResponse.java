// Stand-in for the patient index's API (outside product, see README "Stand-ins"): one entry a
// requested or found person.
package org.evrinor.dalsavik.ganimed.epix.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MPIResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<QueryResponseEntry> responseEntries = new ArrayList<>();

	public List<QueryResponseEntry> getResponseEntries() {
		return responseEntries;
	}
}
