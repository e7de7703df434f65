// Stand-in for the patient index's API (outside product, see README "Stand-ins"): what a
// demographic query looks for.
package org.evrinor.dalsavik.ganimed.epix.pdqquery.model;

import java.io.Serializable;

public class SearchMask implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mpiid;

	public String getMpiid() {
		return mpiid;
	}

	public void setMpiid(String mpiid) {
		this.mpiid = mpiid;
	}
}
