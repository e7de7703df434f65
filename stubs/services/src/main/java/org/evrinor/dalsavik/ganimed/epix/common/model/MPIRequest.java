// Stand-in for the patient index's API (outside product, see README "Stand-ins"): persons to match
// or update.
package org.evrinor.dalsavik.ganimed.epix.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MPIRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String source;
	/** a match overwrites the stored person's data with the request's */
	private boolean forceReferenceUpdate;
	private final List<RequestEntry> requestEntries = new ArrayList<>();

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isForceReferenceUpdate() {
		return forceReferenceUpdate;
	}

	public void setForceReferenceUpdate(boolean forceReferenceUpdate) {
		this.forceReferenceUpdate = forceReferenceUpdate;
	}

	public List<RequestEntry> getRequestEntries() {
		return requestEntries;
	}
}
