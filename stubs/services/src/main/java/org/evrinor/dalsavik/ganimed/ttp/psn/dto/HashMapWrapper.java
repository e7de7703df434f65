// Stand-in for the pseudonym service's API (outside product, see README "Stand-ins"): value to
// pseudonym pairs in a form SOAP can carry.
package org.evrinor.dalsavik.ganimed.ttp.psn.dto;

import java.io.Serializable;
import java.util.HashMap;

public class HashMapWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> map = new HashMap<>();

	public HashMapWrapper() {
	}

	public HashMapWrapper(HashMap<String, String> map) {
		this.map = map;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}
}
